/*
 * ShopOS extended with the Gson-mapped con string, which the detail screen shows after its type
 * label.
 */
package com.sm.todayorder.detail;

import com.google.gson.annotations.SerializedName;

public class ShopYd extends ShopOS {

    @SerializedName("con") private String con;

    public ShopYd(){

    }

    public String getCon() {
        return con;
    }

    public void setCon(String con) {
        this.con = con;
    }
}
