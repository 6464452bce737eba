package com.sm.todayorder.detail;

import com.google.gson.annotations.SerializedName;

/**
 * ShopOS plus the unpaid amount of a credit order.
 */
public class ShopSk extends ShopOS {
    @SerializedName("sk_money") private String sk;

    public String getSk() {
        return sk;
    }
}
