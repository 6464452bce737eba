/*
 * Shows NameValuePair search results as search_item rows, one TextView per row. getView reuses a
 * recycled row as it is, looks up tv_value each time, writes the pair's name as text and stores
 * its value as the view's tag. A click handler can then recover the value without going back to
 * the list.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.ssd.R;

import org.apache.http.NameValuePair;

import java.util.ArrayList;

/**
 * Search results of CarStockSearchActivity. The row's tv_value shows the pair's name and carries
 * its value (the index string) as tag; the click handler reads both.
 */
public class SearchAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<NameValuePair> mItems;
    private LayoutInflater inflater;

    public SearchAdapter(Context context, ArrayList<NameValuePair> items) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so the text view is looked up again on each call, whether the row is
        // new or recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item, null);
        }
        TextView tValue = (TextView) convertView.findViewById(R.id.tv_value);
        NameValuePair pair = mItems.get(position);
        tValue.setText(pair.getName());
        tValue.setTag(pair.getValue());
        return convertView;
    }
}
