package com.sm.todayorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.ssd.R;

import java.util.List;

/**
 * Rows of the day's orders on the today_order_item layout: shop name and order total. SkAdapter
 * and YdAdapter show their OrderInfo subclasses the same way.
 */
public class OrderAdapter extends BaseAdapter {
    Context mContext;
    List<? extends OrderInfo> mOrders;
    private LayoutInflater inflater;

    public OrderAdapter(Context context, List<? extends OrderInfo> orders) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mOrders = orders;
    }

    @Override
    public int getCount() {
        return mOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.today_order_item, null);
            holder.tName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tMoney = (TextView) convertView.findViewById(R.id.money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderInfo order = mOrders.get(position);
        holder.tName.setText(order.getName());
        holder.tMoney.setText(order.getTotal());
        return convertView;
    }

    private class ViewHolder {
        TextView tName;
        TextView tMoney;
    }
}
