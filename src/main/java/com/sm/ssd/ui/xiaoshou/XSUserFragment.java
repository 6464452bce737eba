/*
 * Loads per-salesperson sales for the period in BossXiaoShouActivity.time into a pull-to-refresh
 * list, with the period total above it. Until the first load, a single placeholder row with id
 * "-1" fills the list; the adapter leaves it blank and taps on it are ignored. Creating the view
 * wires the refresh listener and enters the refreshing state, which runs getDatas. Each reply
 * replaces listDatas and the adapter redraws. Tapping a real row opens BossXiaoShouByYwyActivity
 * for that salesperson and period.
 */
package com.sm.ssd.ui.xiaoshou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.BaseListAdapter;
import com.sm.adapter.BaseModel;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.open.SDToast;
import com.sm.ssd.R;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 按人员汇总排行
 */
public class XSUserFragment extends Fragment {

	/**
	 * Set by getDatas and cleared in onFinish, so onStop only stops a request that is still
	 * running.
	 */
	HttpHandler<String> httpHandler;

	@ViewInject(R.id.tv_money)
	TextView moneyView;
	@ViewInject(R.id.iv_null_data)
	ImageView nullView;
	@ViewInject(R.id.list)
	PullToRefreshListView listView;
	XSAdapter listAdapter;

	ArrayList<XSModel> listDatas;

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
				R.layout.fragment_xs_user, null);
		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	private void initView() {

		// The placeholder is seeded only when no rows are held, so rows from an earlier view
		// survive when the view is recreated.
		if (listDatas == null || listDatas.size() == 0) {
			listDatas = new ArrayList<XSModel>();
			XSModel temp = new XSModel();
			temp.setYwyId("-1");
			listDatas.add(temp);
		}

		listAdapter = new XSAdapter(getActivity(), listDatas);
		listView.setAdapter(listAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getDatas();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The placeholder row shown before the first load is no salesperson.
				if ("-1".equals(listDatas.get(position - listView.getRefreshableView().getHeaderViewsCount()).getYwyId()))
					return;
				// The list position counts header views, so the header count is subtracted to get
				// the data index. With one header, the first data row arrives as position 1 and
				// maps to index 0.
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						BossXiaoShouByYwyActivity.class);
				intent.putExtra("userId", listDatas.get(position - listView.getRefreshableView().getHeaderViewsCount()).getYwyId());
				intent.putExtra("userName", listDatas.get(position - listView.getRefreshableView().getHeaderViewsCount()).getYwyName());
				// The period is passed as the value of the static field at tap time.
				intent.putExtra("time",BossXiaoShouActivity.time);
				startActivity(intent);
				
			}
		});

		refreshListView();
	}

	public void refreshListView() {
		// Enters the refreshing state with a scroll to the header, and the listener set in
		// initView then calls getDatas.
		listView.setRefreshing();
	}

	private void getDatas() {

		httpHandler = ApiMgr.getXSUser(BossXiaoShouActivity.time,
				new ICallBack() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String result) {
						// res is checked on a BaseResp parse first, and only res 1 leads to the
						// second parse as XSResp.
						BaseResp base = JsonUtil.fromJson(result,
								BaseResp.class);
						if (base.getRes() == 1) {
							XSResp resp = JsonUtil.fromJson(result,
									XSResp.class);
							moneyView.setText(resp.getMoney());

							// Cleared before the null check, so a reply without data leaves an
							// empty list and shows the empty image.
							listDatas.clear();
							if (resp.getData() != null) {
								nullView.setVisibility(View.GONE);
								listDatas.addAll(resp.getData());
							} else {
								nullView.setVisibility(View.VISIBLE);
							}
							listAdapter.notifyDataSetChanged();

						} else {
							listDatas.clear();
							listAdapter.notifyDataSetChanged();
							nullView.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A failure empties the list as well, so no figures of another period stay.
						listDatas.clear();
						moneyView.setText("0");
						listAdapter.notifyDataSetChanged();
						nullView.setVisibility(View.VISIBLE);
						SDToast.makeText(getActivity(), "获取失败，请重试", Toast.LENGTH_SHORT);
					}

					@Override
					public void onFinish() {
						// Runs after either outcome. It ends the refresh indicator, and clearing
						// httpHandler marks that no request is pending.
						listView.onRefreshComplete();
						httpHandler = null;
					}
				});
	}

	/**
	 * Gson target: data holds the salesperson rows, and today_money holds the total shown in
	 * moneyView.
	 */
	class XSResp extends BaseResp {
		@SerializedName("data")
		ArrayList<XSModel> data;
		@SerializedName("today_money")
		String money;

		public ArrayList<XSModel> getData() {
			return data;
		}

		public void setData(ArrayList<XSModel> data) {
			this.data = data;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

	}

	/**
	 * One salesperson row. Its id and name are passed on click, and the money fields are shown as
	 * the server's strings.
	 */
	class XSModel extends BaseModel {
		@SerializedName("id")
		String ywyId;

		@SerializedName("u_truename")
		String ywyName;

		@SerializedName("order_count")
		int orderCount;
		@SerializedName("total_money")
		String totalMoney;
		@SerializedName("cxp_money")
		String cxpMoney;

		public String getYwyId() {
			return ywyId;
		}

		public void setYwyId(String ywyId) {
			this.ywyId = ywyId;
		}

		public String getYwyName() {
			return ywyName;
		}

		public void setYwyName(String ywyName) {
			this.ywyName = ywyName;
		}

		public int getOrderCount() {
			return orderCount;
		}

		public void setOrderCount(int orderCount) {
			this.orderCount = orderCount;
		}

		public String getTotalMoney() {
			return totalMoney;
		}

		public void setTotalMoney(String totalMoney) {
			this.totalMoney = totalMoney;
		}

		public String getCxpMoney() {
			return cxpMoney;
		}

		public void setCxpMoney(String cxpMoney) {
			this.cxpMoney = cxpMoney;
		}

	}

	class XSAdapter extends BaseListAdapter {

		int[] mColors;

		public XSAdapter(Context context, List<? extends BaseModel> datas) {
			super(context, datas);
			this.mColors = new int[] { 0xFF24344E, 0xFF374864 };
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows come from the list given to the constructor and are cast to XSModel, so only
			// XSModel items may be passed in.
			XSModel model = (XSModel) mDatas.get(position);

			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_boss_xiaoshou_user,
						null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// "-1" marks the placeholder row shown before the first load
			if (model.getYwyId() == null || model.getYwyId().equals("-1")) {
			} else {
				holder.ywyName.setText(model.getYwyName());
				holder.totalMoney.setText(model.getTotalMoney());
				// The count is turned into text and followed by a unit label.
				holder.orderCount.setText(model.getOrderCount() + "笔");
				holder.cxpMoney.setText(model.getCxpMoney());

				// The background alternates by position: even rows take the first colour and odd
				// rows the second.
				holder.background.setBackgroundColor(mColors[position
						% mColors.length]);
			}

			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.pnl_background)
			LinearLayout background;

			@ViewInject(R.id.tv_ywy_name)
			TextView ywyName;

			@ViewInject(R.id.tv_xs_total)
			TextView totalMoney;
			@ViewInject(R.id.tv_xs_order)
			TextView orderCount;
			@ViewInject(R.id.tv_xs_cxp)
			TextView cxpMoney;
		}

	}
}
