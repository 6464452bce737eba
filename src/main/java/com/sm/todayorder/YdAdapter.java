package com.sm.todayorder;

import android.content.Context;

import java.util.ArrayList;

/** Rows of the day's pre-orders, shown as OrderAdapter shows orders. */
public class YdAdapter extends OrderAdapter {

    public YdAdapter(Context context, ArrayList<YdInfo> ydList) {
        super(context, ydList);
    }
}
