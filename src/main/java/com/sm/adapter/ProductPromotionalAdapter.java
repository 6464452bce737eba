/*
 * Binds PromotionalProduct rows showing name, unit price and a quantity with minus and plus
 * buttons, and writes quantity changes straight back into the shared product list. On every bind,
 * getView tags the buttons and quantity view with the row position and attaches a new
 * lvButtonListener to each button. When a decrement would reach zero, the row goes to the
 * IAdapterChangedInterface callback, either for removal or, if it is the last row, for an
 * empty-list notice.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.PromotionalProduct;
import com.sm.interfaces.IAdapterChangedInterface;
import com.sm.ssd.R;
import com.sm.util.ToastUtil;

import java.util.ArrayList;

public class ProductPromotionalAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<PromotionalProduct> mProducts;
	/**
	 * Row backgrounds alternate by position: even rows take the first value, odd rows the second.
	 */
	int[] mColors = new int[] { 0xff297994, 0xff4584a7 };
	private LayoutInflater inflater;
	IAdapterChangedInterface mEmptyInterface;

	public ProductPromotionalAdapter(Context context,
			ArrayList<PromotionalProduct> products,
			IAdapterChangedInterface emptyinterface) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mProducts = products;
		mEmptyInterface = emptyinterface;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_dd_promotional, null);
			holder.vBackGround = convertView.findViewById(R.id.pnl_background);
			holder.tName = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.tPrice = (TextView) convertView
					.findViewById(R.id.tv_product_price);
			holder.eSum = (TextView) convertView
					.findViewById(R.id.ed_product_sum);
			holder.tAdd = (TextView) convertView.findViewById(R.id.btn_add);
			holder.tSub = (TextView) convertView.findViewById(R.id.btn_sub);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are reset on every bind, not only on inflate, because a recycled row may have shown
		// another position; the listener reads the position from these tags when clicked.
		holder.tSub.setTag(position);
		holder.tAdd.setTag(position);
		holder.eSum.setTag(position);

		try {
			PromotionalProduct product = mProducts.get(position);
			holder.tName.setText(product.getName());
			holder.tName.setTag(position);
			holder.tPrice.setText("单价：" + product.getPrice());
			holder.eSum.setText(product.getNum());

			holder.tSub.setOnClickListener(new lvButtonListener(holder.tSub));
			holder.tAdd.setOnClickListener(new lvButtonListener(holder.tAdd));

			holder.vBackGround.setBackgroundColor(mColors[position
					% mColors.length]);
		} catch (Exception e) {
		}
		return convertView;
	}

	private class ViewHolder {
		View vBackGround;
		TextView tName, tPrice, tSub, tAdd;
		TextView eSum;
	}

	class lvButtonListener implements View.OnClickListener {
		TextView mTextView = null;

		lvButtonListener(TextView textView) {
			mTextView = textView;
		}

		@Override
		public void onClick(View v) {
			int position;
			int cSum = 0;
			View parentRow;
			TextView ed;
			position = (Integer) mTextView.getTag();

			switch (v.getId()) {
			case R.id.btn_sub:
				// A product whose id is "-1" has not been chosen yet, so either button only shows
				// a toast asking to select a promotional product first and changes nothing.
				if ("-1".equals(mProducts.get(position).getId())) {
					ToastUtil.showShort(ProductPromotionalAdapter.this.mContext,
							"请先选择促销品!");
					break;
				}
				// The quantity view is found through the button's parent, so it must share a
				// container with the buttons; its text must parse as an int, since parseInt throws
				// otherwise.
				parentRow = (View) v.getParent();
				ed = (TextView) parentRow.findViewById(R.id.ed_product_sum);
				cSum = Integer.parseInt(ed.getText().toString()) - 1;
				// Example: a shown quantity of 3 becomes 2 and is stored. A shown quantity of 1
				// gives 0, so the row is not kept at zero: with more than one product this
				// position is removed through the callback, and with only one the callback hears
				// the adapter is empty.
				if (cSum > 0) {
					mProducts.get(position).setNum(Integer.toString(cSum));
					ed.setText(Integer.toString(cSum));
				} else {
					if (mProducts.size() > 1)
						mEmptyInterface.onItemRemove(position);
					else
						mEmptyInterface.onAdapterEmpty();
				}
				break;
			case R.id.btn_add:
				if ("-1".equals(mProducts.get(position).getId())) {
					ToastUtil.showShort(ProductPromotionalAdapter.this.mContext,
							"请先选择促销品!");
					break;
				}
				parentRow = (View) v.getParent();
				ed = (TextView) parentRow.findViewById(R.id.ed_product_sum);
				// Increment has no upper bound; the view and the product both get the new value so
				// they stay in step.
				cSum = Integer.parseInt(ed.getText().toString()) + 1;
				ed.setText(Integer.toString(cSum));
				mProducts.get(position).setNum(Integer.toString(cSum));
				break;
			default:
				break;
			}
		}
	}
}
