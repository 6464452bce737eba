/*
 * Gson reads only the @Expose fields when it is built to exclude unexposed ones. So num and unit
 * are never filled from the reply and keep their defaults, "0" and "", until the salesman's entry
 * is set through their setters.
 */
package com.sm.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product that may be returned (Gson, expose-only). num and unit are what the salesman enters.
 */
public class thPro {
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("pro_name") private String name;
    @Expose @SerializedName("pro_spec") private String spec;
    @Expose @SerializedName("b_name") private String bName;
    /**
     * Read as a float, so cents can carry binary rounding error; getMoney returns the raw value
     * unformatted.
     */
    @Expose @SerializedName("pro_price") private float money;
    private String num = "0";
    private String unit = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSpec() {
        return spec;
    }

    public String getbName() {
        return bName;
    }

    public float getMoney() {
        return money;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
