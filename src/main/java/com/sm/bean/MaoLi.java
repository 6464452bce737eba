/*
 * Holds one order line of the gross profit list as strings: id and datetime, the count in number,
 * the sale price oriPrice and the cost price inPrice. It also holds the product, spec, shop and
 * salesman names. Each field has a plain getter and setter.
 */
package com.sm.bean;

/**
 * An order line with its sale and cost price, for the gross profit list.
 */
public class MaoLi {
    private String id;
    private String datetime;
    private String number;
    /**
     * Prices and count stay text, so a caller that works out profit from them must parse oriPrice,
     * inPrice and number first.
     */
    private String oriPrice;
    private String inPrice;
    private String productName;
    private String spec;
    private String shopname;
    private String saleman;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(String oriPrice) {
        this.oriPrice = oriPrice;
    }

    public String getInPrice() {
        return inPrice;
    }

    public void setInPrice(String inPrice) {
        this.inPrice = inPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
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
}
