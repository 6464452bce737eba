/*
 * Holds one return record as strings set field by field; nothing is parsed or checked here, so
 * createDT and total keep whatever text they were given.
 */
package com.sm.bean;

/**
 * A goods return of a shop.
 */
public class ReturnShop {
    private String id;
    private String createDT;
    /**
     * Kept as text, so any code that sums or compares returns must parse it itself, and it must
     * handle an empty or non-numeric value.
     */
    private String total;
    private String shopid;
    private String shopname;
    private String saleman;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateDT() {
        return createDT;
    }

    public void setCreateDT(String createDT) {
        this.createDT = createDT;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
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

    public String getSaleman() {
        return saleman;
    }

    public void setSaleman(String saleman) {
        this.saleman = saleman;
    }
}
