/*
 * Shows gross profit per product, grouped by brand, in a pull-to-refresh expandable list for the
 * date in BossMaoLi2Activity.time. A refresh, started by a pull or by refreshListView, runs
 * getDatas; its callback parses the JSON into ProResp, regroups the products by brand name into
 * groupDatas and childDatas, and notifies the adapter, which holds references to those same two
 * collections. Because of that sharing the collections are cleared and refilled in place rather
 * than replaced. A pending request is stopped in onStop, and onFinish ends the refresh animation
 * and drops the handler.
 */
package com.sm.ssd.ui.maoli;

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

public class MLProFragment extends Fragment {
	@ViewInject(R.id.tv_money)
	TextView moneyView;
	@ViewInject(R.id.iv_null_data)
	ImageView nullView;

	/**
	 * Found by id rather than injected, and set before initView runs because initView uses it at
	 * once.
	 */
	PullToRefreshExpandableListView listView;
	MLProExListAdapter listAdapter;
	
	/**
	 * Brand names in the order they first appear; childDatas maps each name to its products.
	 */
	ArrayList<String> groupDatas;
	HashMap<String, ArrayList<Pro>> childDatas;

	/**
	 * Set while a request is pending; onFinish clears it.
	 */
	HttpHandler<String> httpHandler;

	public MLProFragment() {
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops any request still pending once the fragment stops.
		if (httpHandler != null)
			httpHandler.stop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ml_pro, null);
		ViewUtils.inject(this, view);
		listView = (PullToRefreshExpandableListView) view.findViewById(R.id.list);
		initView();
		return view;
	}
	
	private void initView() {
		// On first creation the data holds one placeholder brand "-1" with no products, which
		// getGroupView hides, so the list starts blank; if the fragment was shown before, its
		// loaded data is kept and the new adapter shows it at once.
		if (groupDatas == null || groupDatas.size() == 0) {
			groupDatas = new ArrayList<String>();
			groupDatas.add("-1");
			childDatas = new HashMap<String, ArrayList<MLProFragment.Pro>>();
			childDatas.put("-1", new ArrayList<MLProFragment.Pro>());
		}

		listAdapter = new MLProExListAdapter(getActivity(), groupDatas, childDatas);
		listView.getRefreshableView().setAdapter(listAdapter);
		// The built-in arrow is removed; getGroupView sets its own indicator image instead.
		listView.getRefreshableView().setGroupIndicator(null);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				getDatas();
			}
		});

		// A reload starts each time the view is built, so coming back to this tab picks up a date
		// changed in the meantime.
		refreshListView();
	}

	public void refreshListView() {
		// Puts the list into its refreshing state without scrolling the header into view; the
		// library then calls the listener set above, which runs getDatas.
		listView.setRefreshing(false);
	}

	/**
	 * Renders each brand as a group row and each of its products as a child row, reading the
	 * fragment's groupDatas and childDatas by reference.
	 */
	class MLProExListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;
		private ArrayList<String> groupDatas;
		private HashMap<String, ArrayList<Pro>> childDatas;

		private int[] mColors;
		private int[] mColors2;

		public MLProExListAdapter(Context context, ArrayList<String> groupDatas, HashMap<String, ArrayList<Pro>> childDatas) {
			mInflater = LayoutInflater.from(context);
			this.groupDatas = groupDatas;
			this.childDatas = childDatas;

			// Two background colors alternated by child position.
			mColors = new int[] { 0xFF24344E, 0xFF374864 };
			mColors2 = new int[] { 0xFF1C548F, 0xFF3C6BA3 };
		}

		@Override
		public int getGroupCount() {
			return groupDatas.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A brand with no entry in the map counts as having no children.
			return childDatas.get(groupDatas.get(groupPosition)) == null ? 0 : childDatas.get(groupDatas.get(groupPosition)).size();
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
			// Ids come from the brand string, so the same brand keeps the same id across reloads.
			return groupDatas.get(groupPosition).hashCode();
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder group;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_boss_xiaoshou_pro_group, null);
				group = new GroupHolder();
				ViewUtils.inject(group, convertView);
				convertView.setTag(group);
			} else {
				group = (GroupHolder) convertView.getTag();
			}

			// The "-1" placeholder group is set to GONE instead of being filled.
			if (!groupDatas.get(groupPosition).equals("-1")) {
				convertView.setVisibility(View.VISIBLE);
				group.name.setText(groupDatas.get(groupPosition));
				// The brand gross is the sum of its children, rounded to the cent. For example,
				// 12.5 + 7.5 gives 20.0, which shows as "品牌毛利：20.0元".
				double temp = 0;
				for (Pro pro : childDatas.get(groupDatas.get(groupPosition))) {
					temp += pro.getGross();
				}
				group.onlineNum.setText("品牌毛利：" + Math.round(temp * 100) / 100.0 + "元");
				// The indicator follows isExpanded because the list's own group indicator is
				// switched off in initView.
				if (isExpanded) {
					group.indicator.setImageResource(R.drawable.indicator_expanded);
				} else {
					group.indicator.setImageResource(R.drawable.indicator_unexpanded);
				}
			} else {
				convertView.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			Pro product = childDatas.get(groupDatas.get(groupPosition)).get(childPosition);

			ChildHolder child;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_boss_maoli_pro_child, null);
				child = new ChildHolder();
				ViewUtils.inject(child, convertView);
				convertView.setTag(child);
			} else {
				child = (ChildHolder) convertView.getTag();
			}

			child.name.setText(product.getName());
			// num is a String, so setText shows it as text; money and gross are doubles and become
			// strings through the empty-string concatenation.
			child.num.setText(product.getNum());
			child.money.setText("" + product.getMoney());
			child.ml.setText("" + product.getGross());
			// Colors alternate: children 0 and 2 take the first, child 1 the second.
			child.vBackGround.setBackgroundColor(mColors[childPosition % mColors.length]);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Product rows cannot be selected.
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
			@ViewInject(R.id.pnl_background)
			View vBackGround;
			@ViewInject(R.id.tv_name)
			TextView name;
			@ViewInject(R.id.tv_num)
			TextView num;
			@ViewInject(R.id.tv_money)
			TextView money;
			@ViewInject(R.id.tv_ml)
			TextView ml;
		}

	}

	private void getDatas() {
		// Sends the date last set by the activity; the reply is parsed twice, first as BaseResp to
		// read res, then as ProResp when res is 1.
		httpHandler = ApiMgr.getMLPro(BossMaoLi2Activity.time, new ICallBack() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
				if (base.getRes() == 1) {
					 ProResp resp = JsonUtil.fromJson(result,
					 ProResp.class);

					// The overall gross is shown as the text the server sends.
					moneyView.setText(resp.getGrossMoney());
					if (resp.getPros() != null) {

						// Clearing also drops the "-1" placeholder.
						groupDatas.clear();
						childDatas.clear();
						// Products A (brand X), B (brand Y) and C (brand X) give groups X then Y,
						// with X holding A and C and Y holding B.
						for (Pro pro : resp.pros) {
							if (!groupDatas.contains(pro.getbName())) {
								groupDatas.add(pro.getbName());
								childDatas.put(pro.getbName(),
										new ArrayList<Pro>());
							}
							childDatas.get(pro.getbName()).add(pro);
						}

						listAdapter.notifyDataSetChanged();
						nullView.setVisibility(View.GONE);
					} else {
						// A reply without a data list empties the view and shows the empty image,
						// while the overall gross set above stays.
						groupDatas.clear();
						childDatas.clear();
						listAdapter.notifyDataSetChanged();
						nullView.setVisibility(View.VISIBLE);
					}

				} else {
					// Any res other than 1 is treated as no data and the gross text resets to "0".
					groupDatas.clear();
					childDatas.clear();
					moneyView.setText("0");
					listAdapter.notifyDataSetChanged();
					nullView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// A failure empties the list as well, so no figures of another date stay.
				groupDatas.clear();
				childDatas.clear();
				moneyView.setText("0");
				listAdapter.notifyDataSetChanged();
				nullView.setVisibility(View.VISIBLE);
				SDToast.makeText(getActivity(), "获取失败，请重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() {
				// Ends the pull animation and marks no request pending, which onStop checks.
				listView.onRefreshComplete();
				httpHandler = null;
			}
		});
	}

	/**
	 * One product from the data array, keyed by the SerializedName annotations; gross and money
	 * are numbers, num stays text.
	 */
	class Pro extends BaseModel {
		@SerializedName("b_name")
		private String bName;
		@SerializedName("total_gross_money")
		private double gross;
		@SerializedName("total_money")
		private double money;
		@SerializedName("pro_name")
		private String name;
		@SerializedName("total_num")
		private String num;
		@SerializedName("pro_spec")
		private String spec;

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

		public double getGross() {
			return gross;
		}

		public void setGross(double gross) {
			this.gross = gross;
		}

	}

	/**
	 * One entry of the reply's cxp array, with name, spec, count and amount.
	 */
	class Cxp extends BaseModel {
		@SerializedName("pro_name")
		private String name;
		@SerializedName("pro_spec")
		private String spec;
		@SerializedName("cuxiao_num")
		private String num;
		@SerializedName("o_money")
		private double money;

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

	}

	/**
	 * Full reply: gross_money is the text shown in moneyView, data holds the products that
	 * getDatas groups by brand, cxp holds Cxp entries, and res comes from BaseResp.
	 */
	class ProResp extends BaseResp {
		@SerializedName("gross_money")
		String grossMoney;
		@SerializedName("data")
		ArrayList<Pro> pros;
		@SerializedName("cxp")
		ArrayList<Cxp> cxps;

		public ArrayList<Pro> getPros() {
			return pros;
		}

		public void setPros(ArrayList<Pro> pros) {
			this.pros = pros;
		}

		public ArrayList<Cxp> getCxps() {
			return cxps;
		}

		public void setCxps(ArrayList<Cxp> cxps) {
			this.cxps = cxps;
		}

		public String getGrossMoney() {
			return grossMoney;
		}

		public void setGrossMoney(String grossMoney) {
			this.grossMoney = grossMoney;
		}

	}
}
