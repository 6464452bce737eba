/*
 * Drives a TreeView whose groups are the strings in groupDatas and whose children are the Product
 * lists that childDatas holds under each group name. Group rows and the pinned header show the
 * name plus a count/count label built from getChildrenCount. Child rows show name, spec, price,
 * last-sale number and buy count, with xUtils injecting holder fields on first inflation. On every
 * bind the group and child positions are written into the minus, plus and count views' tags. The
 * click listener reads them back to update both the visible count and the Product in the shared
 * map.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sm.bean.Product;
import com.sm.ssd.R;
import com.sm.treeview.BaseTreeViewAdapter;
import com.sm.treeview.TreeView;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductExListAdapter extends BaseTreeViewAdapter {
	private ArrayList<String> groupDatas;
	/**
	 * Children keyed by group name; a group with no key behaves as empty in getChildrenCount.
	 */
	private HashMap<String, ArrayList<Product>> childDatas;
	private LayoutInflater mInflater;
	int[] mColors;
	int[] mColors2;

	public ProductExListAdapter(Context context, ArrayList<String> groupData,
			HashMap<String, ArrayList<Product>> childData, TreeView treeView) {
		super(treeView);
		mInflater = LayoutInflater.from(context);
		groupDatas = groupData;
		childDatas = childData;
		// Two alternating colours for children outside group 0; mColors2 serves group 0.
		mColors = new int[] { 0xff24344e, 0xff374864 };
		mColors2 = new int[] { 0xff1c548f, 0xff3c6ba3 };
	}

	/**
	 * Keeps the pinned header in step with the group at the top: same name and count label as
	 * getGroupView, then its opacity animates to alpha.
	 */
	@Override
	public void updateHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.group_name))
				.setText(groupDatas.get(groupPosition));
		((TextView) header.findViewById(R.id.online_count)).setText(getChildrenCount(groupPosition)
			 + "/" + getChildrenCount(groupPosition));
		// 增加透明动画
		ViewPropertyAnimator.animate(header).alpha(alpha);
	}

	@Override
	public int getGroupCount() {
		return groupDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Looks up the list by name, returning 0 when the map has no entry.
		return childDatas.get(groupDatas.get(groupPosition)) == null ? 0
				: childDatas.get(groupDatas.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes the group has a list in the map, unlike getChildrenCount.
		return childDatas.get(groupDatas.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder group = null;
		if (convertView == null) {
			// A new group row is inflated and injected once; later calls with a recycled view
			// reuse the holder from its tag.
			convertView = mInflater.inflate(R.layout.list_group_view, null);
			group = new GroupHolder();
			ViewUtils.inject(group, convertView);
			convertView.setTag(group);
		} else {
			group = (GroupHolder) convertView.getTag();
		}

		// Both sides of the label use the same child count, so a group with four products shows
		// "4/4".
		group.name.setText(groupDatas.get(groupPosition));
		group.onlineNum.setText(getChildrenCount(groupPosition) + "/"
				+ getChildrenCount(groupPosition));
		// The indicator image is set from isExpanded every time because recycled rows would
		// otherwise keep an old image.
		if (isExpanded) {
			group.indicator.setImageResource(R.drawable.indicator_expanded);
		} else {
			group.indicator.setImageResource(R.drawable.indicator_unexpanded);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder child = null;
		Product product = childDatas.get(groupDatas.get(groupPosition)).get(
				childPosition);

		if (convertView == null) {
			// Child rows use item_ddgl, whose holder includes the last-sale field bound below.
			convertView = mInflater.inflate(R.layout.item_ddgl, null);
			child = new ChildHolder();
			ViewUtils.inject(child, convertView);
			convertView.setTag(child);
		} else {
			child = (ChildHolder) convertView.getTag();
		}

		child.tProductName.setText(product.getName());
		child.tProductGG.setText(product.getSpec());
		child.tProductPrice.setText(product.getPrice());
		child.tProductLastsale.setText(product.getExNumbers());
		child.eSum.setText(product.getExBuyNumbers());
		// Group and child positions go on minus, plus and the count field under two tag keys; the
		// listener uses them to find the Product in childDatas.
		child.tSub.setTag(R.id.tag_first, groupPosition);
		child.tSub.setTag(R.id.tag_second, childPosition);

		child.tAdd.setTag(R.id.tag_first, groupPosition);
		child.tAdd.setTag(R.id.tag_second, childPosition);
		child.eSum.setTag(R.id.tag_first, groupPosition);
		child.eSum.setTag(R.id.tag_second, childPosition);
		// Only a flag of exactly "1" makes the price clickable and tags it with the positions.
		if (product.getIsCanChange().equals("1")) {
			child.tProductPrice.setClickable(true);
			child.tProductPrice.setTag(R.id.tag_first, groupPosition);
			child.tProductPrice.setTag(R.id.tag_second, childPosition);

		} else {
			child.tProductPrice.setClickable(false);
		}

		child.tSub.setOnClickListener(new lvButtonListener(child.tSub));
		child.tAdd.setOnClickListener(new lvButtonListener(child.tAdd));
		// Group 0 draws from mColors2 and others from mColors; colours alternate by child
		// position, so children 0, 1, 2 take indexes 0, 1, 0.
		if (groupPosition == 0) {
			child.vBackGround.setBackgroundColor(mColors2[childPosition
					% mColors.length]);
		} else {
			child.vBackGround.setBackgroundColor(mColors[childPosition
					% mColors.length]);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class GroupHolder {
		@ViewInject(R.id.group_name)
		TextView name;

		@ViewInject(R.id.group_indicator)
		ImageView indicator;

		@ViewInject(R.id.online_count)
		TextView onlineNum;
	}

	private class ChildHolder {
		@ViewInject(R.id.pnl_background)
		View vBackGround;
		@ViewInject(R.id.tv_product_name)
		TextView tProductName;
		@ViewInject(R.id.tv_product_gg)
		TextView tProductGG;
		@ViewInject(R.id.tv_product_price)
		TextView tProductPrice;
		@ViewInject(R.id.tv_product_lastsale)
		TextView tProductLastsale;
		@ViewInject(R.id.ed_product_sum)
		TextView eSum;
		@ViewInject(R.id.tv_sub)
		TextView tSub;
		@ViewInject(R.id.tv_add)
		TextView tAdd;
		@ViewInject(R.id.tv_cc_num)
		TextView tv_cc_num;
		@ViewInject(R.id.tv_kc_num)
		TextView tv_kc_num;
	}

	/**
	 * Created per control on each bind; mTextView is the same view whose click arrives as v.
	 */
	class lvButtonListener implements View.OnClickListener {
		TextView mTextView = null;

		lvButtonListener(TextView textView) {
			this.mTextView = textView;
		}

		@Override
		public void onClick(View v) {
			// Tags hold Integers set at bind time, so a recycled row reports the item it now
			// shows.
			int groupPosition = (Integer) mTextView.getTag(R.id.tag_first);
			int childPosition = (Integer) mTextView.getTag(R.id.tag_second);
			switch (v.getId()
			/* 将具体的id取出来，定位具体的按钮 */) {
			case R.id.tv_sub:
				// The count field is looked up through the pressed button's parent, so it must be
				// a sibling in the layout.
				View parent = (View) v.getParent();
				TextView ed = (TextView) parent
						.findViewById(R.id.ed_product_sum);
				// Non-numeric text makes parseInt throw; minus never goes below 0, so "1" and "0"
				// both end at 0.
				int cSum = Integer.parseInt(ed.getText().toString());
				cSum--;
				cSum = Math.max(cSum, 0);
				ed.setText(Integer.toString(cSum));
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition)
						.setExBuyNumbers(Integer.toString(cSum));
				break;
			case R.id.tv_add:
				View parent2 = (View) v.getParent();
				TextView ed2 = (TextView) parent2
						.findViewById(R.id.ed_product_sum);
				int cSum2 = Integer.parseInt(ed2.getText().toString());
				// Plus adds one with no ceiling: "7" becomes 8.
				cSum2++;
				ed2.setText(Integer.toString(cSum2));
				// The new count is stored in the Product so it survives a rebind of this row.
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition)
						.setExBuyNumbers(Integer.toString(cSum2));
				break;
			}
		}
	}
}
