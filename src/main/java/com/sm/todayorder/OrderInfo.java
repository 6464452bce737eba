package com.sm.todayorder;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the day's orders; id is the order id the detail request takes.
 */
public class OrderInfo {
    @SerializedName("order_id") private String id;
    @SerializedName("s_name") private String name;
    @SerializedName("total") private String total;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTotal() {
        return total;
    }
}
