/*
 * Drives a two-level TreeView of thPro items grouped by title: groupDatas lists the titles and
 * childDatas maps each title to its items. Rows are inflated only when no recycled view is given,
 * their widgets are kept in holders stored as view tags, and all text is rebound on every call.
 * Each child row's minus and plus buttons carry their group and child positions as tags.
 * lvButtonListener reads those tags to change the shown count and store it back into the matching
 * thPro through setNum as a string.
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
import com.sm.bean.thPro;
import com.sm.ssd.R;
import com.sm.treeview.BaseTreeViewAdapter;
import com.sm.treeview.TreeView;

import java.util.ArrayList;
import java.util.HashMap;

public class ThExListAdapter extends BaseTreeViewAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> groupDatas;
	/**
	 * Keyed by group title, so duplicate titles share one list and a title with no entry counts as
	 * zero children.
	 */
	private HashMap<String, ArrayList<thPro>> childDatas;
	int[] mColors;
	int[] mColors2;

	public ThExListAdapter(Context context, ArrayList<String> groupDatas,
			HashMap<String, ArrayList<thPro>> childDatas, TreeView treeView) {
		super(treeView);
		mInflater = LayoutInflater.from(context);

		this.groupDatas = groupDatas;
		this.childDatas = childDatas;

		// Two-color palettes; child rows alternate through mColors by childPosition modulo its
		// length.
		mColors = new int[] { 0xff24344e, 0xff374864 };
		mColors2 = new int[] { 0xff1c548f, 0xff3c6ba3 };
	}

	/**
	 * Sets the pinned header's title and count and fades it to alpha through the nineoldandroids
	 * animator. The count shows getChildrenCount twice, so 3 children give "3/3".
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
		// A title with no list yields 0, so the group expands to nothing.
		return childDatas.get(groupDatas.get(groupPosition)) == null ? 0
				: childDatas.get(groupDatas.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Valid only for childPosition below getChildrenCount; this lookup has no null check for
		// the list.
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
			// Fills the holder's @ViewInject fields once per new row; recycled rows reuse the
			// holder from the tag.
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
		// The product is read first, and every widget is rebound because a recycled convertView
		// may have shown another item.
		final thPro product = childDatas.get(groupDatas.get(groupPosition))
				.get(childPosition);
		ChildHolder child = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_th_pro, null);
			child = new ChildHolder();
			child.vBackGround = convertView.findViewById(R.id.pnl_background);
			child.tProductName = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			child.tProductGG = (TextView) convertView
					.findViewById(R.id.tv_product_gg);
			child.tSub = (TextView) convertView.findViewById(R.id.tv_sub);
			child.tAdd = (TextView) convertView.findViewById(R.id.tv_add);
			child.eNum = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(child);
		} else {
			child = (ChildHolder) convertView.getTag();
		}
		child.tProductName.setText(product.getName());
		child.tProductGG.setText(product.getSpec());
		// getNum is appended to an empty string to give the count view its text, which the buttons
		// later parse back to an int.
		child.eNum.setText(product.getNum() + "");

		// Positions are rewritten on each bind so that a recycled row's buttons point at the item
		// now shown, not the one bound before.
		child.tSub.setTag(R.id.tag_first, groupPosition);
		child.tSub.setTag(R.id.tag_second, childPosition);
		child.tAdd.setTag(R.id.tag_first, groupPosition);
		child.tAdd.setTag(R.id.tag_second, childPosition);
		child.eNum.setTag(R.id.tag_first, groupPosition);
		child.eNum.setTag(R.id.tag_second, childPosition);
		child.tSub.setOnClickListener(new lvButtonListener(child.tSub));
		child.tAdd.setOnClickListener(new lvButtonListener(child.tAdd));
		// Alternates colors: even children get 0xff24344e and odd children get 0xff374864.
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
		TextView tSub;
		TextView tAdd;
		TextView eNum;
	}

	/**
	 * Reads the position tags from its own button at click time, so it always acts on the row the
	 * view currently shows.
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
				// The count view is searched under the button's parent, so tv_num must share that
				// parent with the buttons.
				TextView ed = (TextView) ((View) v.getParent())
						.findViewById(R.id.tv_num);
				// Clamps at zero: "2" becomes 1 and "0" stays 0. Text that is not an integer makes
				// parseInt throw NumberFormatException.
				int cSum = Math.max(
						Integer.parseInt(ed.getText().toString()) - 1, 0);
				ed.setText(Integer.toString(cSum));
				// The model keeps the count as a string, so the int is turned back into text: 1
				// becomes "1".
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition)
						.setNum(""+cSum);
				break;
			case R.id.tv_add:
				TextView ed2 = (TextView) ((View) v.getParent())
						.findViewById(R.id.tv_num);
				// No upper bound: "2" becomes 3, stored as "3".
				int cSum2 = Integer.parseInt(ed2.getText().toString()) + 1;
				ed2.setText(Integer.toString(cSum2));
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition)
						.setNum(""+cSum2);
				break;

			default:
				break;
			}
		}

	}

}
