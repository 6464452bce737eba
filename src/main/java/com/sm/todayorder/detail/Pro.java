/*
 * Holds one ordered product line of an order detail as Gson fills it: name, spec, quantity and
 * line money, all kept as text.
 */
package com.sm.todayorder.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An ordered product of an order detail; total is the line money.
 */
public class Pro implements Serializable {
    @SerializedName("pro_name") private String name;
    @SerializedName("pro_spec") private String spec;
    /**
     * The quantity stays a string, and nothing here checks that it is numeric.
     */
    @SerializedName("num") private String num;
    @SerializedName("total_money") private String total;

    public String getName() {
        return name;
    }

    public String getSpec() {
        return spec;
    }

    public String getNum() {
        return num;
    }

    public String getTotal() {
        return total;
    }
}
