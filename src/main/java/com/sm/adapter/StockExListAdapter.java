/*
 * Drives a two-level TreeView of stock items: groupDatas holds the group titles, and each title
 * keys its child list in childDatas. getGroupView and getChildView inflate a row only when no
 * recycled view is given, keep its widgets in a holder stored as the view tag, and rebind all text
 * on every call. Each child row's minus and plus buttons carry their group and child positions as
 * tags. lvButtonListener reads those tags to change the shown quantity and write it into the
 * matching ApplyStockPro with setTarNum. updateHeader refreshes the pinned group header.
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
import com.sm.bean.ApplyStockPro;
import com.sm.ssd.R;
import com.sm.treeview.BaseTreeViewAdapter;
import com.sm.treeview.TreeView;

import java.util.ArrayList;
import java.util.HashMap;

public class StockExListAdapter extends BaseTreeViewAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> groupDatas;
	/**
	 * Child lists are keyed by group title, so two groups with the same title share one list, and
	 * a title with no entry counts as zero children.
	 */
	private HashMap<String, ArrayList<ApplyStockPro>> childDatas;
	int[] mColors;
	int[] mColors2;

	public StockExListAdapter(Context context, ArrayList<String> groupDatas,
			HashMap<String, ArrayList<ApplyStockPro>> childDatas,
			TreeView treeView) {
		super(treeView);
		mInflater = LayoutInflater.from(context);

		this.groupDatas = groupDatas;
		this.childDatas = childDatas;

		// Two-color palettes; getChildView alternates child rows through mColors by childPosition
		// modulo its length.
		mColors = new int[] { 0xff24344e, 0xff374864 };
		mColors2 = new int[] { 0xff1c548f, 0xff3c6ba3 };
	}

	/**
	 * Fills the pinned header for groupPosition and fades it to the given alpha through the
	 * nineoldandroids animator. The count text puts getChildrenCount on both sides of the slash,
	 * so 4 children give "4/4".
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
		// A group title with no list in childDatas yields 0 instead of failing, so such a group
		// expands to nothing.
		return childDatas.get(groupDatas.get(groupPosition)) == null ? 0
				: childDatas.get(groupDatas.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Valid only for childPosition below getChildrenCount; this lookup has no null check for a
		// title with no list.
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
			convertView = mInflater.inflate(R.layout.list_group_view, null);
			group = new GroupHolder();
			// Fills the holder's @ViewInject fields from the new row once; recycled views reuse
			// the holder saved in the tag.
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
		// Every field below is rebound on each call because a recycled convertView may last have
		// shown another product.
		final ApplyStockPro product = childDatas.get(
				groupDatas.get(groupPosition)).get(childPosition);
		ChildHolder child = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_apply_stock_pro,
					null);
			child = new ChildHolder();
			child.vBackGround = convertView.findViewById(R.id.pnl_background);
			child.tProductName = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			child.tProductGG = (TextView) convertView
					.findViewById(R.id.tv_product_gg);
			child.tProductPrice = (TextView) convertView
					.findViewById(R.id.tv_product_numlast);
			child.tSub = (TextView) convertView.findViewById(R.id.tv_sub);
			child.tAdd = (TextView) convertView.findViewById(R.id.tv_add);
			child.eNum = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(child);
		} else {
			child = (ChildHolder) convertView.getTag();
		}
		child.tProductName.setText(product.getName());
		child.tProductGG.setText(product.getSpec());
		// The numlast column shows getNum, while the count between the buttons shows getTarNum,
		// which is the value the buttons change.
		child.tProductPrice.setText(product.getNum());
		child.eNum.setText(product.getTarNum() + "");

		// Positions are rewritten on every bind because a recycled row still carries the tags of
		// the item it showed before, and the listener would otherwise update that item.
		child.tSub.setTag(R.id.tag_first, groupPosition);
		child.tSub.setTag(R.id.tag_second, childPosition);
		child.tAdd.setTag(R.id.tag_first, groupPosition);
		child.tAdd.setTag(R.id.tag_second, childPosition);
		child.eNum.setTag(R.id.tag_first, groupPosition);
		child.eNum.setTag(R.id.tag_second, childPosition);
		child.tSub.setOnClickListener(new lvButtonListener(child.tSub));
		child.tAdd.setOnClickListener(new lvButtonListener(child.tAdd));
		// Alternates row colors: child 0 gets 0xff24344e and child 3 gets 0xff374864.
		child.vBackGround
				.setBackgroundColor(mColors[childPosition % mColors.length]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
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
		View vBackGround;
		TextView tProductName;
		TextView tProductGG;
		TextView tProductPrice;
		TextView tSub;
		TextView tAdd;
		TextView eNum;
	}

	/**
	 * Keeps the button it is attached to and reads that button's position tags at click time, so
	 * it follows whatever row the view is bound to now.
	 */
	class lvButtonListener implements View.OnClickListener {
		TextView mTextView = null;

		lvButtonListener(TextView textView) {
			mTextView = textView;
		}

		@Override
		public void onClick(View v) {
			int groupPosition = (Integer) mTextView.getTag(R.id.tag_first);
			int childPosition = (Integer) mTextView.getTag(R.id.tag_second);

			switch (v.getId()) {
			case R.id.tv_sub:
				// tv_num is looked up under the button's parent, so the count view must sit inside
				// the same parent as the buttons.
				TextView ed = (TextView) ((View) v.getParent())
						.findViewById(R.id.tv_num);
				// The decrement stops at zero: "3" becomes 2 and "0" stays 0. Text that is not an
				// integer makes parseInt throw NumberFormatException.
				int cSum = Math.max(Integer.parseInt(ed.getText().toString()) - 1, 0);
				ed.setText(Integer.toString(cSum));
				// The new count goes both into the visible text and into the model, so it survives
				// the row being rebound.
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition)
						.setTarNum(cSum);
				break;
			case R.id.tv_add:
				TextView ed2 = (TextView) ((View) v.getParent())
						.findViewById(R.id.tv_num);
				// The increment has no upper clamp: "3" becomes 4.
				int cSum2 = Integer.parseInt(ed2.getText().toString()) + 1;
				ed2.setText(Integer.toString(cSum2));
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition)
						.setTarNum(cSum2);
				break;

			default:
				break;
			}
		}

	}

}
