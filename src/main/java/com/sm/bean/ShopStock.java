/*
 * Gson fills id, name and month from the bp_list.php keys. num and num2 carry no annotation, so
 * Gson matches them by their own field names, and the setters store what the salesman counted.
 */
package com.sm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A stock-check item (Gson, bp_list.php); num and num2 are the counted boxes and bags.
 */
public class ShopStock {
    @SerializedName("id") private String id;
    @SerializedName("pro_name") private String name;
    @SerializedName("month") private String month;
    private String num;
    private String num2;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMonth() {
        return month;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getNum2() {
        return num2;
    }

    public void setNum2(String num2) {
        this.num2 = num2;
    }
}
