/*
 * Binds Shop entries to numbered rows with name, address and a distance taken from getSenquence,
 * striping the background by position. The distance is shown in metres below 1000 and in
 * kilometres with two decimals from 1000 up, using the two format strings held as fields.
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

public class ShopRecommendAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<Shop> mShops;
	private LayoutInflater inflater;
	String rangeBase = "距离：%.2f公里";
	String rangeBase2 = "距离：%d米";
	/**
	 * Even rows take the first entry and odd rows the second.
	 */
	int[] bkgColors = new int[] { 0, 0xfff2f3f5 };

	public ShopRecommendAdapter(Context context, ArrayList<Shop> shops) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mShops = shops;
	}

	@Override
	public int getCount() {
		return mShops == null ? 0 : mShops.size();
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

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_shop_tuijian, null);

			holder.vContainer = convertView.findViewById(R.id.pnl_container);
			holder.tNumber = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.tName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.tAddress = (TextView) convertView
					.findViewById(R.id.tv_shop_address);
			holder.tRange = (TextView) convertView
					.findViewById(R.id.tv_shop_range);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Shop shop = mShops.get(position);
		holder.vContainer.setBackgroundColor(bkgColors[position
				% bkgColors.length]);
		// Numbering is 1-based: position 0 shows "1".
		holder.tNumber.setText(Integer.toString(position + 1));
		holder.tName.setText(shop.getName());
		holder.tAddress.setText("地址：" + shop.getAddress());
		// 不足一公里按米显示，否则按公里显示
		if (shop.getSenquence() < 1000) {
			holder.tRange.setVisibility(View.VISIBLE);
			// %d needs an integral argument, so this relies on getSenquence returning an integer
			// type; for example, 850 shows as 850 metres.
			holder.tRange.setText(String.format(rangeBase2, shop.getSenquence()));

		} else {
			holder.tRange.setVisibility(View.VISIBLE);
			// Dividing by 1000f keeps the fraction: 1500 gives 1.5, which formats as 1.50
			// kilometres. String.format uses the default locale, so the decimal separator can
			// vary.
			float temp = shop.getSenquence() / 1000f;
			holder.tRange.setText(String.format(rangeBase, temp));
		}

		return convertView;
	}

	private class ViewHolder {
		View vContainer;
		TextView tNumber, tName, tRange;
		TextView tAddress;
	}
}
