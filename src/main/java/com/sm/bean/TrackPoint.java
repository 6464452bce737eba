/*
 * Describes one stop on a salesman's track: the shop's id, name, address, boss and tel, plus
 * arrival and leaving times and the shop's coordinates. The times are strings here, while
 * TimeParts holds epoch milliseconds, so moving between the two needs parsing. Every field is set
 * one by one and none is checked.
 */
package com.sm.bean;

import com.sm.adapter.BaseModel;

/**
 * A shop visit on a salesman's track; x is the longitude and y the latitude.
 */
public class TrackPoint extends BaseModel {
    private String shopid;
    private String shopname;
    private String address;
    private String boss;
    private String tel;
    private String startTime;
    private String endTime;
    /**
     * Both coordinates default to 0.0 when unset, which is a real map point rather than a missing
     * one.
     */
    private double x;
    private double y;

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBoss() {
        return boss;
    }

    public void setBoss(String boss) {
        this.boss = boss;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
