/*
 * Holds the ordered items, free items and shop header that Gson maps from the pro_yd, cxp_yd and
 * shop_yd keys. Its ShopYd header adds the con value. It is read from the "detail" extra when the
 * detail screen gets type 3.
 */
package com.sm.todayorder.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class YdDetail implements Serializable{

    @SerializedName("pro_yd") ArrayList<Pro> proList;
    @SerializedName("cxp_yd") ArrayList<Cxp> cxpList;
    @SerializedName("shop_yd") ShopYd shop;

    public YdDetail() {
    }

    public ShopYd getShop() {
        return shop;
    }

    public void setShop(ShopYd shop) {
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
