package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.MaoLi;
import com.sm.ssd.R;

import java.util.ArrayList;

public class MaoLiAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	Context mContext;

	ArrayList<MaoLi> mProducts;

	int[] mColors = { 0xff24344E, 0xff374864 };

	int itemLayoutId;

	public MaoLiAdapter(Context context,
			ArrayList<MaoLi> items, int layoutId) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mProducts = items;
		itemLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		View vBackGround;
		TextView tCatalog, tProduct, tSpec, tCount, tOut, tMaoli, tShop,
				tSaleman;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout supplied by the caller must contain every id looked up below.
			convertView = inflater.inflate(itemLayoutId, null);

			holder.vBackGround = convertView
					.findViewById(R.id.pnl_background);
			holder.tCatalog = (TextView) convertView
					.findViewById(R.id.tv_catalog);
			holder.tProduct = (TextView) convertView
					.findViewById(R.id.tv_product);
			holder.tSpec = (TextView) convertView.findViewById(R.id.tv_spec);
			holder.tCount = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tOut = (TextView) convertView.findViewById(R.id.tv_sales);
			holder.tMaoli = (TextView) convertView.findViewById(R.id.tv_ml);
			holder.tShop = (TextView) convertView.findViewById(R.id.tv_shop);
			holder.tSaleman = (TextView) convertView
					.findViewById(R.id.tv_saleman);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MaoLi item = mProducts.get(position);
		// Sales amount is number × original price, to two decimals. For example, 3 × 2.5 gives
		// "7.50". Non-numeric or null strings throw here.
		String sales = String.format("%.2f", Double.parseDouble(item.getNumber())*Double.parseDouble(item.getOriPrice()));
		// Margin is number × (original price − purchase price). For example, 3 × (2.5 − 1.8) gives
		// "2.10". The default locale decides the decimal separator.
		String ml = String.format("%.2f", Double.parseDouble(item.getNumber())*(Double.parseDouble(item.getOriPrice()) - Double.parseDouble(item.getInPrice())));
		// The date is prefixed with an ideographic space.
		holder.tCatalog.setText("\u3000"+item.getDatetime());
		holder.tProduct.setText(item.getProductName());
		holder.tSpec.setText(item.getSpec());
		holder.tCount.setText(item.getNumber());
		holder.tOut.setText(sales);
		holder.tMaoli.setText(ml);
		holder.tShop.setText(item.getShopname());
		holder.tSaleman.setText(item.getSaleman());
		// 分类日期显示
		if (!item.getDatetime().equals(
				mProducts.get(Math.max(0, position - 1)).getDatetime())) {
			holder.tCatalog.setVisibility(View.VISIBLE);
		} else {
			// Row 0 is compared with itself, since max(0, -1) is 0, so it lands here and is forced
			// visible. Headers only group adjacent rows.
			holder.tCatalog.setVisibility(position == 0 ? View.VISIBLE
					: View.GONE);
		}

		holder.vBackGround.setBackgroundColor(mColors[position
				% mColors.length]);
		return convertView;
	}
}
