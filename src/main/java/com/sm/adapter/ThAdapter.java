/*
 * Backs a flat list of thPro rows, each showing name, spec, unit and number in an item_th view.
 * Widgets are injected into a ViewHolder kept as the view tag, and the constructor's mode picks
 * the background palette.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.bean.thPro;
import com.sm.ssd.R;

import java.util.ArrayList;

public class ThAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Context mContext;
	int mMode;
	int[] mColors;
	ArrayList<thPro> pros;

	public ThAdapter(Context ctx, ArrayList<thPro> datas, int mode) {
		super();
		mContext = ctx;
		inflater = LayoutInflater.from(mContext);
		pros = datas;
		// Modes 1 and 2 pick two-color palettes. Any other mode gets a single 0x000000 entry whose
		// alpha byte is zero, so rows have a transparent background.
		if (mode == 1)
			mColors = new int[] { 0xff24344e, 0xff374864 };
		else if (mode == 2)
			mColors = new int[] { 0xff1c548f, 0xff3c6ba3 };
		else
			mColors = new int[] { 0x000000 };
		mMode = mode;
	}

	@Override
	public int getCount() {
		return pros.size();
	}

	@Override
	public Object getItem(int position) {
		return pros.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the row id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final thPro product = pros.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_th, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(product.getName());
		holder.spec.setText(product.getSpec());
		holder.unit.setText(product.getUnit());
		holder.num.setText(product.getNum());
		// Alternates by position modulo palette length; with the one-color palette every row gets
		// the same color.
		holder.vBackGround
				.setBackgroundColor(mColors[position % mColors.length]);
		// Tags are reset on every bind because a recycled convertView keeps the position of the
		// row it showed before.
		holder.unit.setTag(position);
		holder.num.setTag(position);
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.pnl_background)
		LinearLayout vBackGround;

		@ViewInject(R.id.name)
		TextView name; // 名称

		@ViewInject(R.id.spec)
		TextView spec; // 规格

		@ViewInject(R.id.num)
		TextView num; // 数量

		@ViewInject(R.id.unit)
		TextView unit; // 单位
	}
}
