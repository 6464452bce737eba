/*
 * Holds one open credit as strings: id, the date it arose, the shop and salesman names, and the
 * money owed, each with a plain getter and setter.
 */
package com.sm.bean;

/**
 * An open credit.
 */
public class Outstand {
    private String id;
    private String outstandingDT;
    private String shopname;
    private String saleman;
    /**
     * The amount is text as received; nothing here parses or rounds it.
     */
    private String money;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOutstandingDT() {
        return outstandingDT;
    }

    public void setOutstandingDT(String outstandingDT) {
        this.outstandingDT = outstandingDT;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getSaleman() {
        return saleman;
    }

    public void setSaleman(String saleman) {
        this.saleman = saleman;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
