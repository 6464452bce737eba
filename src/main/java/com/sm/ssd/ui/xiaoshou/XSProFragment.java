/*
 * Loads product sales for the period held in BossXiaoShouActivity.time and shows them in a
 * pull-to-refresh expandable list. Each b_name value becomes a group, and its products are the
 * group's children. The fragment owns groupDatas and childDatas and passes both references to
 * XSProExListAdapter, so getDatas refills them in place and a notifyDataSetChanged call is enough
 * for the adapter to see new rows. Before the first load both hold one "-1" placeholder group,
 * which the adapter hides. onCreateView builds the views, initView wires the refresh listener and
 * enters the refreshing state, and getDatas parses the reply into the shared collections.
 */
package com.sm.ssd.ui.xiaoshou;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.BaseModel;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.open.SDToast;
import com.sm.ssd.R;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class XSProFragment extends Fragment {

	/**
	 * Set by getDatas and cleared in onFinish, so onStop only stops a request that is still
	 * running.
	 */
	HttpHandler<String> httpHandler;

	@ViewInject(R.id.tv_money)
	TextView moneyView;
	@ViewInject(R.id.iv_null_data)
	ImageView nullView;
	PullToRefreshExpandableListView listView;
	
	ArrayList<String> groupDatas;
	HashMap<String, ArrayList<Pro>> childDatas;
	XSProExListAdapter listAdapter;

	@Override
	public void onStop() {
		super.onStop();
		if (httpHandler != null)
			httpHandler.stop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_xs_pro, null);
		ViewUtils.inject(this, view);
		// The list is looked up by hand after injection because this field carries no @ViewInject
		// annotation.
		listView = (PullToRefreshExpandableListView) view
				.findViewById(R.id.list);
		initView();
		return view;
	}

	private void initView() {

		// Fragment fields outlive a recreated view, so groups loaded earlier are kept and the
		// placeholder is seeded only when nothing is held.
		if (groupDatas == null || groupDatas.size() == 0) {
			groupDatas = new ArrayList<String>();
			groupDatas.add("-1");
			
			childDatas = new HashMap<String, ArrayList<Pro>>();
			childDatas.put("-1", new ArrayList<Pro>());
		}

		// A new adapter is built on each view creation, but it shares the same group list and map
		// as the fragment.
		listAdapter = new XSProExListAdapter(getActivity(), groupDatas,
				childDatas);

		listView.getRefreshableView().setAdapter(listAdapter);
		// Null removes the built-in group arrow, and getGroupView draws its own indicator image
		// instead.
		listView.getRefreshableView().setGroupIndicator(null);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				getDatas();
			}
		});

		refreshListView();

	}

	public void refreshListView() {
		// Puts the list into its refreshing state without scrolling to the header, and the refresh
		// listener set in initView then runs getDatas.
		listView.setRefreshing(false);
	}

	private void getDatas() {

		// The period is read from the static BossXiaoShouActivity.time when the request starts, so
		// each refresh fetches whatever period that field holds at that moment.
		httpHandler = ApiMgr.getXSPro(BossXiaoShouActivity.time,
				new ICallBack() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String result) {
						// The reply is parsed twice: first as BaseResp only to read res, and then
						// as ProResp when res is 1.
						BaseResp base = JsonUtil.fromJson(result,
								BaseResp.class);
						if (base.getRes() == 1) {
							ProResp resp = JsonUtil.fromJson(result,
									ProResp.class);
							// The total is shown exactly as the server's string.
							moneyView.setText(resp.getTodayMoney());
							// A null data list empties the groups and shows the empty image. An
							// empty but present list hides that image.
							if (resp.getDatas() != null) {
								// Groups keep the order in which each b_name first appears, and
								// each product joins its group's list. For example, products with
								// b_name A, B, A give groups [A, B], with two children under A and
								// one under B. Clearing first also drops the "-1" placeholder.
								groupDatas.clear();
								childDatas.clear();
								for (Pro pro : resp.getDatas()) {
									if (!groupDatas.contains(pro.getbName())) {
										groupDatas.add(pro.getbName());
										childDatas.put(pro.getbName(), new ArrayList<Pro>());
									}
									childDatas.get(pro.getbName()).add(pro);
								}
								listAdapter.notifyDataSetChanged();
								nullView.setVisibility(View.GONE);
							} else {
								groupDatas.clear();
								childDatas.clear();
								listAdapter.notifyDataSetChanged();
								nullView.setVisibility(View.VISIBLE);
							}

						} else {
							groupDatas.clear();
							childDatas.clear();
							moneyView.setText("0");
							listAdapter.notifyDataSetChanged();
							nullView.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A failure empties the list as well, so no figures of another period stay.
						groupDatas.clear();
						childDatas.clear();
						moneyView.setText("0");
						listAdapter.notifyDataSetChanged();
						nullView.setVisibility(View.VISIBLE);
						SDToast.makeText(getActivity(), "获取失败，请重试", Toast.LENGTH_SHORT);
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure.
						listView.onRefreshComplete();
						// Cleared so that a later onStop has nothing to stop.
						httpHandler = null;
					}
				});
	}

	/**
	 * Reads the fragment's collections through its own references: group i's children are
	 * childDatas.get(groupDatas.get(i)).
	 */
	class XSProExListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;
		private ArrayList<String> groupDatas;
		private HashMap<String, ArrayList<Pro>> childDatas;
		/**
		 * Two background colours, alternated by child position in getChildView.
		 */
		private int[] mColors;
		private int[] mColors2;

		public XSProExListAdapter(Context context,
				ArrayList<String> groupDatas,
				HashMap<String, ArrayList<Pro>> childDatas) {
			mInflater = LayoutInflater.from(context);
			this.groupDatas = groupDatas;
			this.childDatas = childDatas;

			mColors = new int[] { 0xFF24344E, 0xFF374864 };
			mColors2 = new int[] { 0xFF1C548F, 0xFF3C6BA3 };
		}

		@Override
		public int getGroupCount() {
			return groupDatas.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group with no entry in the map counts as having no children instead of failing.
			return childDatas.get(groupDatas.get(groupPosition)) == null ? 0
					: childDatas.get(groupDatas.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupDatas.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childDatas.get(groupDatas.get(groupPosition)).get(
					childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// The id comes from the group name's hash, so a group keeps its id when rebuilt with
			// the same name. Every child gets id 0.
			return groupDatas.get(groupPosition).hashCode();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0L;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder group;
			// A recycled view already carries its GroupHolder as its tag, so injection runs only
			// once for each inflated view.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_boss_xiaoshou_pro_group, null);

				group = new GroupHolder();
				ViewUtils.inject(group, convertView);
				convertView.setTag(group);
			} else {
				group = (GroupHolder) convertView.getTag();
			}
			// "-1" is the placeholder group used before the first load
			if (!groupDatas.get(groupPosition).equals("-1")) {

				// Set back to visible because a recycled view may come from the hidden placeholder
				// group.
				convertView.setVisibility(View.VISIBLE);
				group.name.setText(groupDatas.get(groupPosition));
				
				
				// The group total is the sum of the children's money, rounded to the cent. For
				// example, 12.5 + 7.5 displays as "总计：20.0元", because a double is concatenated.
				double temp = 0;
				for(Pro pro : childDatas.get(groupDatas
						.get(groupPosition))){
					temp += pro.getMoney();
				}
				
				// As a rounding example, a total of 3.456 becomes 345.6, rounds to 346, and
				// divides back to 3.46.
				group.onlineNum.setText("总计：" +  Math.round(temp * 100) / 100.0 +"元");
				
				LogUtils.d("groupDatas.get(groupPosition)=" + temp);
				// The indicator image follows the expanded state because the default indicator is
				// turned off in initView.
				if (isExpanded) {
					group.indicator.setImageResource(R.drawable.indicator_expanded);
				} else {
					group.indicator
							.setImageResource(R.drawable.indicator_unexpanded);
				}
			} else {
				convertView.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			Pro product = childDatas.get(groupDatas.get(groupPosition)).get(
					childPosition);

			ChildHolder child;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_boss_xiaoshou_pro_child, null);

				child = new ChildHolder();
				ViewUtils.inject(child, convertView);
				convertView.setTag(child);
			} else
				child = (ChildHolder) convertView.getTag();

			child.name.setText(product.getName());
			child.num.setText(product.getNum());
			// The double is turned into text by concatenation, so a money value of 20 shows as
			// "20.0".
			child.money.setText(product.getMoney() + "");
			// Even child positions take the first colour and odd ones the second; for example,
			// position 3 gives 3 % 2 = 1.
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

			@ViewInject(R.id.pnl_background)
			View vBackGround;
			@ViewInject(R.id.tv_name)
			TextView name;
			@ViewInject(R.id.tv_num)
			TextView num;
			@ViewInject(R.id.tv_money)
			TextView money;

		}

	}

	/**
	 * Gson target for the whole reply: data holds the product rows and today_money holds the
	 * period total shown in moneyView.
	 */
	class ProResp extends BaseResp {
		@SerializedName("data")
		ArrayList<Pro> datas;
		@SerializedName("today_money")
		String todayMoney;

		public ArrayList<Pro> getDatas() {
			return datas;
		}

		public void setDatas(ArrayList<Pro> datas) {
			this.datas = datas;
		}

		public String getTodayMoney() {
			return todayMoney;
		}

		public void setTodayMoney(String todayMoney) {
			this.todayMoney = todayMoney;
		}

	}

	/**
	 * One product row. bName is the grouping key, and money is summed per group in getGroupView.
	 */
	class Pro extends BaseModel {
		@SerializedName("pro_name")
		private String name;
		@SerializedName("pro_spec")
		private String spec;
		@SerializedName("total_num")
		private String num;
		@SerializedName("total_money")
		private double money;
		@SerializedName("b_name")
		private String bName;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSpec() {
			return spec;
		}

		public void setSpec(String spec) {
			this.spec = spec;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public double getMoney() {
			return money;
		}

		public void setMoney(double money) {
			this.money = money;
		}

		public String getbName() {
			return bName;
		}

		public void setbName(String bName) {
			this.bName = bName;
		}
		
		
	}
}
