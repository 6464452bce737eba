/*
 * Feeds a ListView with one row per Product from the caller's list, binding name, spec, price, two
 * number fields and a buy count into a recycled row layout. The constructor's mode picks the row
 * backgrounds: a two-colour alternating palette for modes 1 and 2, or a single zero colour for any
 * other mode. Each bind attaches fresh click listeners to the minus and plus views. They read the
 * row position stored in the view's tag and write the adjusted count both to the on-screen field
 * and back into the matching Product, so the caller's list holds the edited quantities.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.Product;
import com.sm.ssd.R;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {

	/**
	 * The caller's list itself is stored, so count edits made by the listeners land in these
	 * Product objects.
	 */
	ArrayList<Product> mProducts;
	Context mContext;
	private LayoutInflater inflater;
	int[] mColors;
	int mMode;

	public ProductAdapter(Context context, ArrayList<Product> list, int mode) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mProducts = list;
		// Any mode other than 1 or 2 gives a one-entry array of zero, so the modulo in getView
		// always picks index 0 and every row gets the same background.
		if (mode == 1) {
			mColors = new int[] { 0xff24344e, 0xff374864 };
		} else if (mode == 2) {
			mColors = new int[] { 0xff1c548f, 0xff3c6ba3 };
		} else {
			mColors = new int[] { 0x0 };
		}
		mMode = mode;
	}

	@Override
	public int getCount() {
		return mProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Product product = mProducts.get(position);
		ViewHolder holder;
		// Views are inflated and looked up only for a fresh row; a recycled row brings its holder
		// back through its tag, which saves repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_ddgl, null);
			holder.vBackGround = convertView.findViewById(R.id.pnl_background);
			holder.tProductName = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.tProductGG = (TextView) convertView
					.findViewById(R.id.tv_product_gg);
			holder.tProductPrice = (TextView) convertView
					.findViewById(R.id.tv_product_price);
			holder.tProductLastsale = (TextView) convertView
					.findViewById(R.id.tv_product_lastsale);
			holder.tSub = (TextView) convertView.findViewById(R.id.tv_sub);
			holder.tAdd = (TextView) convertView.findViewById(R.id.tv_add);
			holder.eSum = (TextView) convertView
					.findViewById(R.id.ed_product_sum);
			holder.tv_cc_num = (TextView) convertView
					.findViewById(R.id.tv_cc_num);
			holder.tv_kc_num = (TextView) convertView
					.findViewById(R.id.tv_kc_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tProductName.setText(product.getName());
		holder.tProductGG.setText(product.getSpec());
		holder.tProductPrice.setText(product.getPrice());
		holder.tProductLastsale.setText(product.getExNumbers());
		holder.eSum.setText(product.getExBuyNumbers());
		// Tags are rewritten on every bind, so a recycled row's buttons point at the row now
		// shown, not the one it was first inflated for.
		holder.tSub.setTag(position);
		holder.tAdd.setTag(position);
		holder.eSum.setTag(R.id.tag_first, mMode);
		holder.eSum.setTag(R.id.tag_second, position);
		// Price is clickable only when the flag is exactly "1", and its mode and position tags are
		// set only in that case.
		if (product.getIsCanChange().equals("1")) {
			holder.tProductPrice.setClickable(true);
			holder.tProductPrice.setTag(R.id.tag_first, mMode);
			holder.tProductPrice.setTag(R.id.tag_second, position);

		} else {
			holder.tProductPrice.setClickable(false);
		}
		holder.tSub.setOnClickListener(new lvButtonListener(holder.tSub));
		holder.tAdd.setOnClickListener(new lvButtonListener(holder.tAdd));
		// Background alternates by position: with two colours, row 0 uses index 0, row 1 index 1,
		// and row 2 index 0 again.
		holder.vBackGround.setBackgroundColor(mColors[position % mColors.length]);
		return convertView;
	}

	class lvButtonListener implements View.OnClickListener {
		TextView mTextView = null;

		lvButtonListener(TextView textView) {
			this.mTextView = textView;
		}

		@Override
		public void onClick(View v) {
			// getView set this tag to the bound position as an Integer, so the unboxing cast
			// holds.
			int position = (Integer) mTextView.getTag();
			switch (v.getId()
			/* 将具体的id取出来，定位具体的按钮 */) {
			case R.id.tv_sub:
				// The count field is found through the button's parent, so both must share the
				// same direct parent in the row layout.
				View parent = (View) v.getParent();
				TextView ed = (TextView) parent.findViewById(R.id.ed_product_sum);
				// The field must hold a plain integer or parseInt throws NumberFormatException;
				// minus clamps at zero, so "1" becomes 0 and "0" becomes -1 and then 0.
				int cSum = Integer.parseInt(ed.getText().toString());
				cSum--;
				cSum = Math.max(cSum, 0);
				ed.setText(Integer.toString(cSum));
				mProducts.get(position).setExBuyNumbers(
						Integer.toString(cSum));
				break;
			case R.id.tv_add:
				View parent2 = (View) v.getParent();
				TextView ed2 = (TextView) parent2
						.findViewById(R.id.ed_product_sum);
				int cSum2 = Integer.parseInt(ed2.getText().toString());
				// Plus has no upper bound: "5" becomes 6.
				cSum2++;
				ed2.setText(Integer.toString(cSum2));
				mProducts.get(position).setExBuyNumbers(
						Integer.toString(cSum2));
				break;
			}
		}
	}

	private class ViewHolder {
		View vBackGround;
		TextView tProductName;
		TextView tProductGG;
		TextView tProductPrice;
		TextView tProductLastsale;
		TextView eSum;
		TextView tSub;
		TextView tAdd;
		TextView tv_cc_num;
		TextView tv_kc_num;
	}
}
