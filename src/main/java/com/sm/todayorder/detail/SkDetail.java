/*
 * Holds the ordered items, free items and shop header that Gson maps from the sk_sk, cxp_sk and
 * shop_sk keys. Its ShopSk header also carries the amount still owed. It is read from the "detail"
 * extra when the detail screen gets type 2.
 */
package com.sm.todayorder.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SkDetail implements Serializable{

    @SerializedName("sk_sk") ArrayList<Pro> proList;
    @SerializedName("cxp_sk") ArrayList<Cxp> cxpList;
    @SerializedName("shop_sk") ShopSk shop;

    public SkDetail() {
    }

    public ShopSk getShop() {
        return shop;
    }

    public void setShop(ShopSk shop) {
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
