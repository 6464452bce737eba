/*
 * Binds Shop entries to plain rows of owner name, shop name and address, reusing inflated rows
 * through a ViewHolder kept in the view tag.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.Shop;
import com.sm.ssd.R;

import java.util.ArrayList;

public class ShopSliderdownAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<Shop> mShops;
	private LayoutInflater inflater;

	public ShopSliderdownAdapter(Context context, ArrayList<Shop> shops) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mShops = shops;
	}

	@Override
	public int getCount() {
		// getCount reads mShops directly, so the list passed to the constructor must not be null.
		return mShops.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are found only when a row is first inflated; recycled rows reuse the cached holder
		// and only have their text replaced.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_shop_down, null);
			holder.tFZR = (TextView) convertView.findViewById(R.id.tv_fzr);
			holder.tName = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.tAddress = (TextView) convertView
					.findViewById(R.id.tv_shop_address);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Shop shop = mShops.get(position);
		holder.tFZR.setText(shop.getBossname());
		holder.tName.setText(shop.getName());
		// The address gets a fixed label prefix, while the owner and shop names are set exactly as
		// returned.
		holder.tAddress.setText("地址：" + shop.getAddress());

		return convertView;
	}

	private class ViewHolder {
		TextView tFZR, tName, tAddress;
	}
}
