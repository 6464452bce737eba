package com.sm.bean;

/**
 * A free item that may be asked for; tarNum is the count asked for, at most synum.
 */
public class ApplyStockCxp {
    private String name;
    private String num;
    private int tarNum;
    private int synum;

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public int getTarNum() {
        return tarNum;
    }

    public void setTarNum(int tarNum) {
        this.tarNum = tarNum;
    }

    public int getSynum() {
        return synum;
    }
}
