/*
 * Holds the header of one order detail as Gson fills it from the JSON key named on each field, and
 * returns every value unchanged as text. ShopSk extends it with a credit order's unpaid amount,
 * read from sk_money.
 */
package com.sm.todayorder.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The header of an order detail: order id, shop, time, owner, address and total.
 */
public class ShopOS implements Serializable {
    @SerializedName("order_id") private String id;
    @SerializedName("s_name") private String name;
    @SerializedName("time") private String time;
    @SerializedName("s_admin") private String admin;
    @SerializedName("s_address") private String addr;
    /**
     * The order's total as sent, with no parsing or formatting applied.
     */
    @SerializedName("total") private String total;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getAdmin() {
        return admin;
    }

    public String getAddr() {
        return addr;
    }

    public String getTotal() {
        return total;
    }
}
