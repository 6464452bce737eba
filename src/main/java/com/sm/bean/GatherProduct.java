/*
 * Mutable holder for one surveyed product: id, name and spec identify it, and the other six fields
 * hold figures the salesman fills in. Each field has a plain getter and setter with no validation,
 * so a figure field can be null, empty or any text.
 */
package com.sm.bean;

/**
 * A survey item of the shop information gathering; the figures are typed in by the salesman and
 * stay null until then.
 */
public class GatherProduct {
    private String id;
    private String name;
    private String spec;
    /**
     * Prices are kept as entered text; nothing here checks that they parse as numbers.
     */
    private String inprice;
    private String price;
    private String sales;
    private String stock;
    private String bzq;
    private String cxxq;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getInprice() {
        return inprice;
    }

    public void setInprice(String inprice) {
        this.inprice = inprice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getBzq() {
        return bzq;
    }

    public void setBzq(String bzq) {
        this.bzq = bzq;
    }

    public String getCxxq() {
        return cxxq;
    }

    public void setCxxq(String cxxq) {
        this.cxxq = cxxq;
    }
}
