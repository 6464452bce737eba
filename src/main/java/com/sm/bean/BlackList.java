/*
 * Plain holder of one overdue-credit entry, with every field a string as received. Every field has
 * a setter, but only money, publishDT, shopname, saleman and days have getters. The shop and order
 * ids and the address parts are written but never read through this class.
 */
package com.sm.bean;

/**
 * A shop with overdue credit.
 */
public class BlackList {
    private String shopid;
    private String orderid;
    private String money;
    private String publishDT;
    private String shopname;
    private String province;
    private String city;
    private String district;
    private String address;
    private String saleman;
    /**
     * Held as text and not parsed into a number here.
     */
    private String days;

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPublishDT() {
        return publishDT;
    }

    public void setPublishDT(String publishDT) {
        this.publishDT = publishDT;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSaleman() {
        return saleman;
    }

    public void setSaleman(String saleman) {
        this.saleman = saleman;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
