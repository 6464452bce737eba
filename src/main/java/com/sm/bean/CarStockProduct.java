/*
 * Name, price and count of one car stock line, each a string with a getter and setter, so no
 * number formatting or parsing happens here.
 */
package com.sm.bean;

/**
 * A product on the salesman's car.
 */
public class CarStockProduct {
    private String name;
    private String price;
    private String num;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
