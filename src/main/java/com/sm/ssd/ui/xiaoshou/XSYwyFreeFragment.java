/*
 * Loads one salesperson's promotional-item summary for a period, taking both from static fields of
 * BossXiaoShouByYwyActivity. It lists each item's name, count and money under the salesperson's
 * name and the total. Until the first load the list holds one placeholder row named "-1", which
 * the adapter leaves unfilled. initView wires the refresh listener and enters the refreshing
 * state, which calls getDatas. The reply replaces listDatas in place and the adapter is told to
 * redraw. onStop cancels a request that is still running.
 */
package com.sm.ssd.ui.xiaoshou;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 单个业务员的促销品汇总
 */
public class XSYwyFreeFragment extends Fragment {

	/**
	 * Non-null only while a request runs, because onFinish clears it.
	 */
	HttpHandler<String> httpHandler;

	@ViewInject(R.id.tv_ywy_name)
	TextView nameView;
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
				R.layout.fragment_xs_free, null);
		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	private void initView() {
		// The name label is made visible and filled from BossXiaoShouByYwyActivity.ywyName each
		// time the view is built.
		nameView.setVisibility(View.VISIBLE);
		nameView.setText(BossXiaoShouByYwyActivity.ywyName);
		// The placeholder is seeded only when no rows are held, so loaded rows survive when the
		// view is recreated.
		if (listDatas == null || listDatas.size() == 0) {
			listDatas = new ArrayList<XSModel>();
			XSModel temp = new XSModel();
			temp.setProName("-1");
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

		refreshListView();
	}

	public void refreshListView() {
		// Enters the refreshing state, and the listener set in initView then calls getDatas.
		listView.setRefreshing();
	}

	private void getDatas() {

		// The salesperson id and period are read when the request starts, not when the fragment is
		// created.
		httpHandler = ApiMgr.getXSFree(BossXiaoShouByYwyActivity.ywyId, BossXiaoShouByYwyActivity.time, new ICallBack() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				// The reply is parsed as BaseResp only to read res; the second parse as XSResp
				// happens only when res is 1.
				BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
				if (base.getRes() == 1) {
					XSResp resp = JsonUtil.fromJson(result, XSResp.class);
					moneyView.setText(resp.getMoney());
					// A null data list empties the rows and shows the empty image.
					if (resp.getData() != null) {
						nullView.setVisibility(View.GONE);
						listDatas.clear();
						listDatas.addAll(resp.getData());
						listAdapter.notifyDataSetChanged();
					} else {
						listDatas.clear();
						listAdapter.notifyDataSetChanged();
						nullView.setVisibility(View.VISIBLE);
					}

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
				// Called after success or failure. It stops the refresh indicator, and clearing
				// httpHandler marks that no request is pending.
				listView.onRefreshComplete();
				httpHandler = null;
			}
		});
	}

	/**
	 * Gson target: data holds the item rows, and today_money holds the total shown in moneyView.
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
	 * One promotional item. All three values stay strings and are shown unchanged.
	 */
	class XSModel extends BaseModel {
		@SerializedName("product_name")
		String proName;

		@SerializedName("cuxiao_num")
		String proNum;
		@SerializedName("total_money")
		String money;

		public String getProName() {
			return proName;
		}

		public void setProName(String proName) {
			this.proName = proName;
		}

		public String getProNum() {
			return proNum;
		}

		public void setProNum(String proNum) {
			this.proNum = proNum;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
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
			// A recycled view already carries its ViewHolder as its tag, so injection runs only
			// once for each inflated view.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_boss_xiaoshou_free,
						null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// "-1" marks the placeholder row shown before the first load
			if (model.getProName().equals("-1")) {
			} else {
				holder.name.setText(model.getProName());
				holder.num.setText(model.getProNum());
				holder.money.setText(model.getMoney());
				// The background alternates by position: even rows take the first colour and odd
				// rows the second; for example, position 5 gives 5 % 2 = 1.
				holder.background.setBackgroundColor(mColors[position
						% mColors.length]);
			}

			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.pnl_background)
			LinearLayout background;

			@ViewInject(R.id.tv_name)
			TextView name;
			@ViewInject(R.id.tv_num)
			TextView num;
			@ViewInject(R.id.tv_money)
			TextView money;
		}

	}
}
