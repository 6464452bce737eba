/*
 * Lists one row per entry returned by the server, with name, gross, order count and cxp amount,
 * for the date in BossMaoLi2Activity.time. A pull or refreshListView starts getDatas, whose
 * callback parses the JSON into XSResp, refills listDatas in place and notifies XSAdapter, which
 * reads the same list. The total gross goes into moneyView. A pending request is stopped in
 * onStop, and onFinish ends the refresh animation and clears the handler.
 */
package com.sm.ssd.ui.maoli;

import android.content.Context;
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

public class MLUserFragment extends Fragment {
	@ViewInject(R.id.tv_money)
	TextView moneyView;
	@ViewInject(R.id.iv_null_data)
	ImageView nullView;

	/**
	 * Injected from the layout, so it exists before initView runs.
	 */
	@ViewInject(R.id.list)
	PullToRefreshListView listView;
	/**
	 * Shared with listAdapter; it is cleared and refilled in place so the adapter keeps seeing it.
	 */
	ArrayList<XSModel> listDatas;
	XSAdapter listAdapter;

	HttpHandler<String> httpHandler;

	public MLUserFragment() {
	}

	@Override
	public void onStop() {
		super.onStop();
		if (httpHandler != null)
			httpHandler.stop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ml_user, null);
		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	private void initView() {
		// On first creation the list holds one placeholder with id "-1", whose row getView leaves
		// unfilled; data loaded earlier is kept when the view is rebuilt.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		refreshListView();
	}

	public void refreshListView() {
		// Without an argument the header scrolls into view as the refresh starts; the listener set
		// in initView then runs getDatas.
		listView.setRefreshing();
	}

	class XSAdapter extends BaseListAdapter {
		int[] mColors;

		public XSAdapter(Context context, List<? extends BaseModel> datas) {
			super(context, datas);
			mColors = new int[] { 0xFF24344E, 0xFF374864 };
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// mDatas and mInflater come from BaseListAdapter.
			XSModel model = (XSModel) mDatas.get(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_boss_maoli_user, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows with a null id or the "-1" placeholder id are inflated but not filled.
			if (model.getYwyId() != null && !model.getYwyId().equals("-1")) {
				holder.ywyName.setText(model.getYwyName());
				holder.totalMoney.setText(model.getGrossMoney());
				// orderCount is an int, so it is joined with the suffix into a string; setText
				// with a bare int would read it as a resource id.
				holder.orderCount.setText(model.getOrderCount() + "笔");
				holder.cxpMoney.setText(model.getCxpMoney());

				// Backgrounds alternate: rows 0 and 2 take the first color, row 1 the second.
				holder.background.setBackgroundColor(mColors[position % mColors.length]);
			}

			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.pnl_background)
			LinearLayout background;
			@ViewInject(R.id.tv_ywy_name)
			TextView ywyName;
			@ViewInject(R.id.tv_xs_order)
			TextView orderCount;
			@ViewInject(R.id.tv_xs_total)
			TextView totalMoney;
			@ViewInject(R.id.tv_xs_cxp)
			TextView cxpMoney;
		}
	}

	private void getDatas() {
		// The reply is parsed first as BaseResp to check res, then as XSResp when res is 1.
		httpHandler = ApiMgr.getMLUser(BossMaoLi2Activity.time, new ICallBack() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
				if (base.getRes() == 1) {
					XSResp resp = JsonUtil.fromJson(result, XSResp.class);

					moneyView.setText(resp.getMoney());
					// Cleared before the null check so old rows never outlive a reply without
					// data.
					listDatas.clear();
					if (resp.getData() != null) {
						nullView.setVisibility(View.GONE);
						listDatas.addAll(resp.getData());
					} else {
						nullView.setVisibility(View.VISIBLE);
					}

					listAdapter.notifyDataSetChanged();
				} else {
					// Other res values empty the list but leave the gross text as it was.
					listDatas.clear();
					listAdapter.notifyDataSetChanged();
					nullView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// A failure empties the list as well, so no figures of another date stay.
				listDatas.clear();
				moneyView.setText("0");
				listAdapter.notifyDataSetChanged();
				nullView.setVisibility(View.VISIBLE);
				SDToast.makeText(getActivity(), "获取失败，请重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() {
				listView.onRefreshComplete();
				// Marks no request pending, which onStop checks.
				httpHandler = null;
			}
		});
	}

	/**
	 * One row of the data array, keyed by the SerializedName annotations; the gross and cxp
	 * amounts are kept as text and shown unchanged.
	 */
	class XSModel extends BaseModel {
		@SerializedName("id")
		String ywyId;
		@SerializedName("u_truename")
		String ywyName;
		// 订单数量
		@SerializedName("order_count")
		int orderCount;
		// 毛利
		@SerializedName("gross_money")
		String grossMoney;
		// 促销赠品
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

		public String getGrossMoney() {
			return grossMoney;
		}

		public void setGrossMoney(String grossMoney) {
			this.grossMoney = grossMoney;
		}

		public String getCxpMoney() {
			return cxpMoney;
		}

		public void setCxpMoney(String cxpMoney) {
			this.cxpMoney = cxpMoney;
		}

	}

	/**
	 * gross_money here is the total shown in moneyView, and data holds the rows for the list.
	 */
	class XSResp extends BaseResp {
		@SerializedName("gross_money")
		String money;
		@SerializedName("data")
		ArrayList<XSModel> data;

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
}
