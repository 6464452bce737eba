/*
 * Mutable holder for a requestable product. The id, name, spec, num and brand are strings with
 * plain getters and setters, plus an int tarNum.
 */
package com.sm.bean;

/**
 * A product the salesman may ask to load on the car; tarNum is the count asked for.
 */
public class ApplyStockPro {
    private String id;
    private String name;
    private String spec;
    private String num;
    private String brand;
    /**
     * Defaults to 0 until set, so a product nobody touched asks for none.
     */
    private int tarNum;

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

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getTarNum() {
        return tarNum;
    }

    public void setTarNum(int tarNum) {
        this.tarNum = tarNum;
    }
}
