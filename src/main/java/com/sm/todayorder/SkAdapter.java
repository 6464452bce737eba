package com.sm.todayorder;

import android.content.Context;

import java.util.ArrayList;

/** Rows of the day's credit orders, shown as OrderAdapter shows orders. */
public class SkAdapter extends OrderAdapter {

    public SkAdapter(Context context, ArrayList<SkInfo> skList) {
        super(context, skList);
    }
}
