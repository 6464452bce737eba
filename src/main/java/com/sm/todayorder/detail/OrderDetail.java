/*
 * Holds an order's ordered items, free items and shop header, which Gson maps from the pro_or,
 * cxp_or and shop_or keys. It is Serializable and is read from the "detail" extra when the detail
 * screen gets type 1.
 */
package com.sm.todayorder.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetail implements Serializable{

    @SerializedName("pro_or") ArrayList<Pro> proList;
    @SerializedName("cxp_or") ArrayList<Cxp> cxpList;
    @SerializedName("shop_or") ShopOS shop;

    public OrderDetail() {
    }

    public ShopOS getShop() {
        return shop;
    }

    public void setShop(ShopOS shop) {
        this.shop = shop;
    }

    public ArrayList<Pro> getProList() {
        return proList;
    }

    public void setProList(ArrayList<Pro> proList) {
        this.proList = proList;
    }

    public ArrayList<Cxp> getCxpList() {
        return cxpList;
    }

    public void setCxpList(ArrayList<Cxp> cxpList) {
        this.cxpList = cxpList;
    }
}
