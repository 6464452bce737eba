/*
 * Holds a promotional item's id, name, price and count, all as strings set one by one; nothing
 * here parses or checks them, so any number format is left to the code that reads these values.
 */
package com.sm.bean;

/**
 * A promotional or free item; the id "-1" marks a placeholder row.
 */
public class PromotionalProduct {
    private String id;
    private String name;
    private String price;
    private String num;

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
