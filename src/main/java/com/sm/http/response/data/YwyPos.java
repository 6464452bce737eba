/*
 * Gson fills these fields from user_position_list.php, mapping weidu to latitude and jingdu to
 * longitude. time stays as the server's publishedtime text, and the coordinate setters allow the
 * parsed values to be replaced.
 */
package com.sm.http.response.data;

import com.google.gson.annotations.SerializedName;

/**
 * A salesman's last known position (Gson, user_position_list.php), in degrees; tel is also his
 * JPush alias.
 */
public class YwyPos {
    @SerializedName("u_truename") private String name;
    @SerializedName("u_tel") private String tel;
    @SerializedName("publishedtime") private String time;
    @SerializedName("weidu") private double latitude;
    @SerializedName("jingdu") private double longitude;

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
