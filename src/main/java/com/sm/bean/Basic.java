/*
 * Serializable, so an instance can be put into an Intent or Bundle whole. Each field has a plain
 * getter and setter with no checks.
 */
package com.sm.bean;

import java.io.Serializable;

/**
 * Company settings from the shop-list reply: name and phone for receipts, working hours, and the
 * location upload interval in minutes.
 */
public class Basic implements Serializable {
    private String company;
    private String phone;
    private String startTime;
    private String endTime;
    /**
     * Stays 0 when never set, and an int cannot hold a missing value, so 0 is what an absent
     * interval reads as.
     */
    private int uploadTime;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(int uploadTime) {
        this.uploadTime = uploadTime;
    }
}
