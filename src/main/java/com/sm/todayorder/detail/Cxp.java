/*
 * Holds one free item of an order detail as Gson fills it from pro_name and cuxiao_num, both kept
 * as text; Serializable.
 */
package com.sm.todayorder.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A free item of an order detail.
 */
public class Cxp implements Serializable {
    @SerializedName("pro_name") private String name;
    @SerializedName("cuxiao_num") private String num;

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
