package com.sm.todayorder;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One day's orders of the salesman (Gson, today_order_tw.php): paid orders, credit orders and
 * pre-orders, with the order count and the money.
 */
public class TodayOrder {
    @SerializedName("total") private String total;
    @SerializedName("money") private String money;
    @SerializedName("order") private ArrayList<OrderInfo> orderList;
    @SerializedName("sk") private ArrayList<SkInfo> skList;
    @SerializedName("yd") private ArrayList<YdInfo> ydList;

    public String getTotal() {
        return total;
    }

    public String getMoney() {
        return money;
    }

    public ArrayList<OrderInfo> getOrderList() {
        return orderList;
    }

    public ArrayList<SkInfo> getSkList() {
        return skList;
    }

    public ArrayList<YdInfo> getYdList() {
        return ydList;
    }
}
