/*
 * Drives a two-level TreeView of Product items grouped by title, with groupDatas holding the
 * titles and childDatas mapping each title to its products. Group and child rows are inflated only
 * when no recycled view is given, their widgets are injected into holders kept as view tags, and
 * they are rebound on each call. A child row shows either the btn_luru view, when the product has
 * no temporary quantity, or both temporary quantities with the 箱 and 袋(盒) labels. The first group
 * uses a second color palette.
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
import com.sm.bean.Product;
import com.sm.ssd.R;
import com.sm.treeview.BaseTreeViewAdapter;
import com.sm.treeview.TreeView;

import java.util.ArrayList;
import java.util.HashMap;

public class XLSBProductListAdapter extends BaseTreeViewAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> groupDatas;
	/**
	 * Keyed by group title, so duplicate titles share one product list and a title with no entry
	 * has zero children.
	 */
	private HashMap<String, ArrayList<Product>> childDatas;
	int[] mColors;
	int[] mColors2;

	public XLSBProductListAdapter(Context context, ArrayList<String> groupDatas,
			HashMap<String, ArrayList<Product>> childDatas, TreeView treeView) {
		super(treeView);
		mInflater = LayoutInflater.from(context);

		this.groupDatas = groupDatas;
		this.childDatas = childDatas;

		mColors = new int[] { 0xff24344e, 0xff374864 };
		mColors2 = new int[] { 0xff1c548f, 0xff3c6ba3 };
	}

	/**
	 * Updates the pinned header's title and count and fades it to alpha; 5 children show "5/5".
	 */
	@Override
	public void updateHeader(View view, int groupPosition, int childPosition,
			int alpha) {
		((TextView) view.findViewById(R.id.group_name)).setText(groupDatas
				.get(groupPosition));
		((TextView) view.findViewById(R.id.online_count))
				.setText(getChildrenCount(groupPosition) + "/"
						+ getChildrenCount(groupPosition));
		ViewPropertyAnimator.animate(view).alpha(alpha);
	}

	@Override
	public int getGroupCount() {
		return groupDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A title missing from childDatas yields 0 instead of failing.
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder group = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_group_view, null);
			group = new GroupHolder();
			ViewUtils.inject(group, convertView);
			convertView.setTag(group);
		} else {
			group = (GroupHolder) convertView.getTag();
		}

		group.name.setText(groupDatas.get(groupPosition));
		group.onlineNum.setText(getChildrenCount(groupPosition) + "/"
				+ getChildrenCount(groupPosition));
		if (isExpanded)// ture is Expanded or false is not isExpanded
			group.indicator.setImageResource(R.drawable.indicator_expanded);
		else
			group.indicator.setImageResource(R.drawable.indicator_unexpanded);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Product product = childDatas.get(groupDatas.get(groupPosition))
				.get(childPosition);
		ChildHolder child = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_xlsb_boss_pop, null);
			child = new ChildHolder();
			// Every ChildHolder field is filled by @ViewInject from item_xlsb_boss_pop, once per
			// new row.
			ViewUtils.inject(child, convertView);
			convertView.setTag(child);
		} else {
			child = (ChildHolder) convertView.getTag();
		}
		child.name.setText(product.getName());
		child.spec.setText(product.getSpec());
		// TextUtils.isEmpty treats both null and "" as empty, so a product with no temporary count
		// shows btn_luru and hides num.
		if (TextUtils.isEmpty(product.getTempNum())) {
			child.btn_luru.setVisibility(View.VISIBLE);
			child.num.setVisibility(View.GONE);
		} else {
			child.btn_luru.setVisibility(View.GONE);
			child.num.setVisibility(View.VISIBLE);
			// Joins both temporary counts with their unit labels: tempNum "2" and tempNum2 "5"
			// give "2箱5袋(盒)".
			child.num.setText(product.getTempNum() + "箱"
					+ product.getTempNum2() + "袋(盒)");
		}
		// Group 0 takes the mColors2 palette and every other group takes mColors. Both have two
		// entries, so indexing by mColors.length alternates either one; child 1 of group 0 gets
		// 0xff3c6ba3.
		if (groupPosition == 0)
			child.vBackGround
					.setBackgroundColor(mColors2[childPosition % mColors.length]);
		else
			child.vBackGround
					.setBackgroundColor(mColors[childPosition % mColors.length]);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as selectable, so the list can deliver taps on them.
		return true;
	}

	private class GroupHolder {
		@ViewInject(R.id.group_name)
		TextView name;
		@ViewInject(R.id.online_count)
		TextView onlineNum;
		@ViewInject(R.id.group_indicator)
		ImageView indicator;
	}

	private class ChildHolder {
		@ViewInject(R.id.pnl_background)
		View vBackGround;
		@ViewInject(R.id.tv_product_name)
		TextView name;
		@ViewInject(R.id.tv_product_spec)
		TextView spec;
		@ViewInject(R.id.ed_product_sum)
		TextView num;
		@ViewInject(R.id.btn_luru)
		TextView btn_luru;
	}
}
