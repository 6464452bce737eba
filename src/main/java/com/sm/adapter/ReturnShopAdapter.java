/*
 * Binds ReturnShop records to rows showing shop name, salesman, total and creation date, with
 * backgrounds alternating by position. The date label acts as a heading: it appears on the first
 * row and wherever a row's creation date differs from the row above. Rows sharing a date therefore
 * group under one heading only when they are adjacent.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.ReturnShop;
import com.sm.ssd.R;

import java.util.ArrayList;

public class ReturnShopAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<ReturnShop> mReturnShops;
	int[] mColors = new int[] { 0xff24344e, 0xff374864 };
	private LayoutInflater inflater;

	public ReturnShopAdapter(Context context, ArrayList<ReturnShop> returnShops) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mReturnShops = returnShops;
	}

	@Override
	public int getCount() {
		return mReturnShops.size();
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

			convertView = inflater
					.inflate(R.layout.item_goods_return, null);
			holder.vBackGround = convertView.findViewById(R.id.pnl_background);
			holder.tShopname = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.tYwy = (TextView) convertView.findViewById(R.id.tv_saleman);
			holder.tMoney = (TextView) convertView.findViewById(R.id.tv_total);
			holder.tCatalog = (TextView) convertView
					.findViewById(R.id.tv_catalog);
			holder.tReturn = (TextView) convertView
					.findViewById(R.id.btn_return_details);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReturnShop o = mReturnShops.get(position);
		// 设置数据
		holder.tShopname.setText(o.getShopname());
		holder.tYwy.setText("业务员：" + o.getSaleman());
		holder.tMoney.setText(o.getTotal());
		holder.tCatalog.setText(" " + o.getCreateDT());
		// Packs the record id and shop name into one tag string joined by '@'; for example, id 12
		// and shop A give "12@A".
		holder.tReturn.setTag(o.getId() + "@" + o.getShopname());

		// 显示一级分类
		int index = Math.max(0, position - 1);
		ReturnShop oShop = mReturnShops.get(index);

		// Example: dates d1, d1, d2 give the heading visible, gone, visible.
		if (!o.getCreateDT().equals(oShop.getCreateDT())) {
			holder.tCatalog.setVisibility(View.VISIBLE);
		} else {
			holder.tCatalog
					.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		}

		holder.vBackGround.setBackgroundColor(mColors[position % mColors.length]);
		return convertView;
	}

	private class ViewHolder {
		View vBackGround;
		TextView tShopname, tYwy, tReturn;
		TextView tMoney, tCatalog;
	}
}
