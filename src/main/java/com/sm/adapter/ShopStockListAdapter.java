/*
 * Supplies a two-level tree of stock records: groups are the strings in groupDatas, and each
 * group's children are the ShopStock list stored under that same string in childDatas. Group rows
 * show the name, the child count and an expanded or collapsed indicator. Child rows show the month
 * and a carton and box quantity on alternating backgrounds. updateHeader fills a header view from
 * the TreeView base with the same name and count, then animates its alpha.
 */
package com.sm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sm.bean.ShopStock;
import com.sm.ssd.R;
import com.sm.treeview.BaseTreeViewAdapter;
import com.sm.treeview.TreeView;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopStockListAdapter extends BaseTreeViewAdapter {

	private LayoutInflater mInflater;

	private ArrayList<String> groupDatas;

	/**
	 * Keyed by group name; a group with no entry here is treated as having no children.
	 */
	private HashMap<String, ArrayList<ShopStock>> childDatas;
	int[] mColors;

	public ShopStockListAdapter(Context context,
			ArrayList<String> groupDatas,
			HashMap<String, ArrayList<ShopStock>> childDatas, TreeView treeView) {
		super(treeView);
		mInflater = LayoutInflater.from(context);
		this.groupDatas = groupDatas;
		this.childDatas = childDatas;
		mColors = new int[] { 0xff1c548f, 0xff3c6ba3 };
	}

	@Override
	public void updateHeader(View header, int groupPosition, int childPosition,
			int alpha) {
		((TextView) header.findViewById(R.id.group_name))
				.setText(groupDatas.get(groupPosition));
		((TextView) header.findViewById(R.id.online_count))
				.setText(getChildrenCount(groupPosition) + "/"
						+ getChildrenCount(groupPosition));
		// The alpha change goes through the nineoldandroids ViewPropertyAnimator, so it animates
		// rather than jumping.
		ViewPropertyAnimator.animate(header).alpha(alpha);
	}

	@Override
	public int getGroupCount() {
		return groupDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing key yields 0, so no child of that group is requested; getChild and
		// getChildView do not check for null and depend on this.
		return childDatas.get(groupDatas.get(groupPosition)) == null ? 0
				: childDatas.get(groupDatas.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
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
		GroupHolder group;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_group_view, null);
			group = new GroupHolder();
			// ViewUtils.inject fills the holder's @ViewInject fields from the views in convertView
			// with matching ids, so it runs only once per inflated row.
			ViewUtils.inject(group, convertView);
			convertView.setTag(group);
		} else {
			group = (GroupHolder) convertView.getTag();
		}
		group.name.setText(groupDatas.get(groupPosition));
		// The count appears on both sides of the slash; for example, a group with 4 children shows
		// 4/4.
		group.onlineNum.setText(getChildrenCount(groupPosition) + "/"
				+ getChildrenCount(groupPosition));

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
		ShopStock shopStock = childDatas.get(groupDatas.get(groupPosition))
				.get(childPosition);

		ChildHolder child;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shopstock, null);
			child = new ChildHolder();
			ViewUtils.inject(child, convertView);
			convertView.setTag(child);
		} else {
			child = (ChildHolder) convertView.getTag();
		}

		child.tv_shopstock_name.setText(shopStock.getMonth());
		// The outer conditional covers the whole string: an empty num shows just "0". Otherwise
		// num is followed by 箱, then num2 with 盒(袋), or a bare "0" when num2 is empty. So num 3
		// and num2 2 give 3箱2盒(袋), and num 3 with num2 empty gives 3箱0.
		child.tv_shopstock_num
				.setText(TextUtils.isEmpty(shopStock.getNum()) ? "0"
						: shopStock.getNum()
								+ "箱"
								+ (TextUtils.isEmpty(shopStock.getNum2()) ? "0"
										: shopStock.getNum2() + "盒(袋)"));
		// Colours alternate by child index, so striping restarts at the first colour in every
		// group.
		child.vBackGround.setBackgroundColor(mColors[childPosition
		                                     			% mColors.length]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupHolder {
		@ViewInject(R.id.group_indicator)
		ImageView indicator;

		@ViewInject(R.id.group_name)
		TextView name;

		@ViewInject(R.id.online_count)
		TextView onlineNum;
	}

	private class ChildHolder {
		@ViewInject(R.id.tv_shopstock_name)
		TextView tv_shopstock_name;

		@ViewInject(R.id.tv_shopstock_num)
		TextView tv_shopstock_num;

		@ViewInject(R.id.pnl_background)
		View vBackGround;
	}

}
