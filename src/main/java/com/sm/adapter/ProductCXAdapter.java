/*
 * Shows a read-only list of PromotionalProduct rows, each with its name and number on a background
 * that alternates between two colours by position, recycling rows through a holder kept in the
 * view's tag.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.PromotionalProduct;
import com.sm.ssd.R;

import java.util.ArrayList;

public class ProductCXAdapter extends BaseAdapter {

	ArrayList<PromotionalProduct> mProducts;
	Context mContext;
	private LayoutInflater inflater;
	int[] mColors = { 0xff24344e, 0xff374864 };

	public ProductCXAdapter(Context context, ArrayList<PromotionalProduct> list) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mProducts = list;
	}

	@Override
	public int getCount() {
		return mProducts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as the item, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Lookups run only for a newly inflated row; a recycled row returns its holder from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_cx, null);
			holder.vBackGround = convertView.findViewById(R.id.pnl_background);
			holder.tProductName = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.tProductSum = (TextView) convertView
					.findViewById(R.id.tv_product_sum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound on each call, because a recycled row still shows the previous
		// item's text.
		PromotionalProduct product = mProducts.get(position);
		holder.tProductName.setText(product.getName());
		holder.tProductSum.setText(product.getNum());
		// Index is position modulo 2: even rows take the first colour, odd rows the second.
		holder.vBackGround.setBackgroundColor(mColors[position
				% mColors.length]);
		return convertView;
	}

	private class ViewHolder {
		View vBackGround;
		TextView tProductName;
		TextView tProductSum;
	}
}
