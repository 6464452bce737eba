/*
 * Binds BlackList entries to rows showing shop name, salesman, credit time, credit amount and the
 * days value, colouring rows alternately by position. Views are looked up once per inflated row
 * and kept in a ViewHolder tag, so recycled rows are only rebound.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.BlackList;
import com.sm.ssd.R;

import java.util.ArrayList;

public class ShopBlacklistAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<BlackList> mShops;
	/**
	 * Even positions take the first colour and odd positions the second; for example, position 5
	 * uses index 1.
	 */
	int[] mColors = new int[] { 0xff374864, 0xff24344e };
	private LayoutInflater inflater;

	public ShopBlacklistAdapter(Context context, ArrayList<BlackList> shops) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mShops = shops;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_shop_blacklist, null);
			holder.vBackGround = convertView.findViewById(R.id.pnl_background);
			holder.tShopname = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.tSaleman = (TextView) convertView
					.findViewById(R.id.tv_saleman);
			holder.tQktime = (TextView) convertView
					.findViewById(R.id.tv_sk_time);
			holder.tTotal = (TextView) convertView.findViewById(R.id.tv_sk_total);
			holder.tDays = (TextView) convertView.findViewById(R.id.tv_sk_days);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is rewritten on each bind, since a recycled row still holds the previous
		// shop's text.
		BlackList shop = mShops.get(position);
		holder.tShopname.setText(shop.getShopname());
		holder.tSaleman.setText("业务员：" + shop.getSaleman());
		holder.tQktime.setText("赊款时间：" + shop.getPublishDT());
		// The amount gets a label prefix and a 元 suffix; for example, money "200" shows as
		// 赊款金额：200元.
		holder.tTotal.setText("赊款金额：" + shop.getMoney() + "元");
		holder.tDays.setText(shop.getDays());

		holder.vBackGround.setBackgroundColor(mColors[position
				% mColors.length]);
		return convertView;
	}

	private class ViewHolder {
		View vBackGround;
		TextView tShopname, tSaleman, tQktime, tTotal;
		TextView tDays;
	}
}
