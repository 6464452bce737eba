package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.GatherProduct;
import com.sm.ssd.R;

import java.util.ArrayList;

public class GatherAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	Context mContext;

	ArrayList<GatherProduct> newGoodsArray;

	public GatherAdapter(Context context, ArrayList<GatherProduct> newGoodsArray) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.newGoodsArray = newGoodsArray;
	}

	@Override
	public int getCount() {
		return newGoodsArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the product.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView tName, tSpec,btnGather;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_xxsj, null);
			holder.tName = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.tSpec = (TextView) convertView.findViewById(R.id.tv_product_gg);
			holder.btnGather = (TextView) convertView.findViewById(R.id.btn_gather);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GatherProduct newGoods = newGoodsArray.get(position);
		holder.tName.setText(newGoods.getName());
		holder.tSpec.setText(newGoods.getSpec());
		// The tag carries the row position so a click handler can find the product.
		holder.btnGather.setTag(position);
		// A non-null price marks the product as already gathered, and the button shows the
		// completed label.
		if (newGoods.getPrice() != null) {
			holder.btnGather.setText("已完成");
			// Both branches set the text and the background, so a recycled row never keeps the
			// other state.
			holder.btnGather.setBackgroundResource(R.drawable.zdxxsj_add);
		} else {
			holder.btnGather.setText("搜集");
			holder.btnGather.setBackgroundResource(R.drawable.zdxxsj_finish);
		}

		return convertView;
	}
}
