package com.sm.todayorder;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the day's pre-orders; yd is the amount paid on it.
 */
public class YdInfo extends OrderInfo {
    @SerializedName("yd") private String yd;

    public String getYd() {
        return yd;
    }
}
