/*
 * Shows a paged, pull-to-refresh list of per-shop sales reports for a chosen date, and a dialog
 * with one shop's product quantities when a row is tapped. Pulling down sets page to 1 and pulling
 * up moves to the next page; both call getDatas, which fetches through ApiMgr.getBossXLSB with the
 * current time and page. The response is merged into listDatas, the list that ListAdapter draws,
 * and the refresh indicator is then cleared. Choosing a date stores it in time and starts a
 * refresh. The running request is kept in httpHandler so that onDestroy can stop it.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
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
import com.sm.open.MyDatePickerDialog;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.AndroidUtil;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BossXLSBActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.iv_common_title)
	TextView titleView;
	@ViewInject(R.id.lv_common)
	PullToRefreshListView listView;
	ListAdapter listAdapter;
	/**
	 * Rows shown by listAdapter; getDatas clears it on page 1 and appends to it on later pages.
	 */
	ArrayList<ProShop> listDatas;
	/**
	 * 1-based page number sent with each request; the pull listeners set it before each fetch.
	 */
	int page;
	HttpHandler<String> httpHandler;

	// 弹出框
	ListView clfyPopList;
	/**
	 * Hold the most recently opened product dialog's list and adapter; each tap replaces them.
	 */
	PopAdapter clfyPopAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_xlsb);
		ViewUtils.inject(this);
		titleView.setText("销量上报列表");
		init();
	}

	void init() {
		listDatas = new ArrayList<>();
		listAdapter = new ListAdapter(instance, listDatas);
		listView.setAdapter(listAdapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getDatas();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				getDatas();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header views in position, so they are
				// subtracted to index listDatas; with one header, position 1 maps to item 0.
				int itemIndex = position- listView.getRefreshableView().getHeaderViewsCount();
				ProShop shop = listDatas.get(itemIndex);
				showShopPopWindow(shop.getPros() );
			}
		});
	}

	/**
	 * Date filter in yyyy-MM-dd form, set only by the date picker and null until a date is chosen.
	 */
	String time;

	void getDatas() {
		httpHandler = ApiMgr.getBossXLSB(time, page + "", new ICallBack() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				// The reply is parsed twice: first as BaseResp to read the status, then as ProResp
				// only when res is 1, to take the shop list from "data".
				BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
				// The list is cleared before the status check, so a page-1 reply without data
				// leaves the list empty instead of showing the previous date's rows.
				if (page == 1) {
					listDatas.clear();
				}
				if (base.getRes() == 1) {
					ProResp resp = JsonUtil.fromJson(result, ProResp.class);
					listDatas.addAll(resp.getPros());
				} else {
					SDToast.makeText(instance, "没有找到数据", Toast.LENGTH_SHORT);
				}

				// Runs on both branches so a cleared list is redrawn even when nothing was added.
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// A failed pull-up is asked for again by the next one.
				if (page > 1) page--;
				SDToast.makeText(instance, "加载失败, 请重试!", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() {
				// Cleared on success and on failure, so onDestroy only stops a request that is
				// still running.
				httpHandler = null;
				// Hides the pull indicator whatever the outcome; without it the list stays stuck
				// in its refreshing state.
				listView.onRefreshComplete();
			}
		});
	}

	private MyDatePickerDialog datePickerDialog;
	private int mYear, mMonth, mDay;

	/**
	 * Opens a date dialog that starts on today and cannot go past today, and reloads the list for
	 * the picked date.
	 */
	@SuppressLint("NewApi")
	public void showDatePicker() {
		Calendar mCalendar = Calendar.getInstance();
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		datePickerDialog = new MyDatePickerDialog(instance, new MyDatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(boolean isShowDay, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String _month = "";
				// The picker's month is zero-based, so 1 is added, and month and day are padded to
				// two digits: month index 2 becomes "03" and day 5 becomes "05".
				int month = monthOfYear + 1;
				if (month > 9)
					_month = String.valueOf(month);
				else _month = "0" + month;

				String _day = "";
				if (dayOfMonth > 9)
					_day = String.valueOf(dayOfMonth);
				else _day = "0" + dayOfMonth;
				time = year + "-" + _month + "-" + _day;
				timeView.setText(time);
				// Starts the list's refresh state without scrolling, which runs the listener set
				// in init so the list reloads for the new date.
				listView.setRefreshing(false);
			}
		}, mYear, mMonth, mDay);
		datePickerDialog.setCanceledOnTouchOutside(false);
		// getDatePicker is only used from Honeycomb on; the maximum is the current time, so later
		// days cannot be picked.
		if (AndroidUtil.getCurrentSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			datePickerDialog.getDatePicker().setMaxDate(mCalendar.getTimeInMillis());
		}
		datePickerDialog.show();
	}

	@ViewInject(R.id.tv_time)
	TextView timeView;


	/**
	 * 商品列表弹出框
	 * @param clfyDatas
	 */

	public void showShopPopWindow(ArrayList<Pro> clfyDatas) {
		View view = LayoutInflater.from(instance).inflate(
				R.layout.xlsb_boss_pop,null);
		clfyPopList = (ListView) view
				.findViewById(R.id.clfy_boss_pop_list);
		clfyPopAdapter = new PopAdapter(instance, clfyDatas);
		clfyPopList.setAdapter(clfyPopAdapter);
		AlertDialog alertDialog = new AlertDialog.Builder(instance).setView(view)
				.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.time_select:
				showDatePicker();
				break;
			case R.id.iv_common_back:
				finish();
				break;
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels a request that is still in flight while the activity closes.
		if (httpHandler != null) {
			httpHandler.stop();
		}
		super.onDestroy();
	}

	/**
	 * Gson target for a successful reply; the JSON "data" array becomes the ProShop list.
	 */
	class ProResp extends BaseResp {
		@SerializedName("data")
		ArrayList<ProShop> pros;

		public ArrayList<ProShop> getPros() {
			return pros;
		}

		public void setPros(ArrayList<ProShop> pros) {
			this.pros = pros;
		}
	}

	/**
	 * One shop's report: u_truename maps to ywy, s_name maps to name, and pro_sales maps to the
	 * products shown in the dialog.
	 */
	class ProShop extends BaseModel {
		@SerializedName("u_truename")
		String ywy;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@SerializedName("s_name")
		String name;

		public String getYwy() {
			return ywy;
		}

		public void setYwy(String ywy) {
			this.ywy = ywy;
		}

		public ArrayList<Pro> getPros() {
			return pros;
		}

		public void setPros(ArrayList<Pro> pros) {
			this.pros = pros;
		}

		@SerializedName("pro_sales")
		ArrayList<Pro> pros;
	}


	/**
	 * One product line in a shop's report; the dialog shows its name, spec and num.
	 */
	class Pro extends BaseModel {
		@SerializedName("pro_name")
		String name;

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

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		@SerializedName("pro_spec")
		String spec;
		@SerializedName("price")
		String price;
		@SerializedName("num")
		String num;
	}

	/**
	 * Draws each shop row with the shared item_clfy_boss_list layout.
	 */
	class ListAdapter extends BaseListAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProShop shop = (ProShop) mDatas.get(position);
			ViewHolder viewHolder;
			// Inflates and binds the holder only for a new row; a recycled row brings its holder
			// back through the view tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(instance).inflate(
						R.layout.item_clfy_boss_list, null);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_shopname.setText(shop.getName());
			// The row layout carries type, time, label and money fields that this screen hides,
			// leaving the shop name, ywy and a fixed "销量明细" caption.
			viewHolder.tv_type.setVisibility(View.GONE);
			viewHolder.tv_time.setVisibility(View.GONE);
			viewHolder.tv_type_label.setVisibility(View.GONE);
			viewHolder.tv_ywy.setText(shop.getYwy());
			viewHolder.pro_detail.setVisibility(View.VISIBLE);
			viewHolder.pro_detail.setText("销量明细");
			viewHolder.tv_money.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.tv_shopname)
			TextView tv_shopname;
			@ViewInject(R.id.tv_type)
			TextView tv_type;
			@ViewInject(R.id.tv_time)
			TextView tv_time;
			@ViewInject(R.id.tv_ywy)
			TextView tv_ywy;
			@ViewInject(R.id.pro_detail)
			TextView pro_detail;
			@ViewInject(R.id.tv_money)
			TextView tv_money;
			@ViewInject(R.id.tv_type_label)
			TextView tv_type_label;
		}

		public ListAdapter(Context context, List<? extends BaseModel> datas) {
			super(context, datas);
		}
	}

	/**
	 * Draws each product in the dialog; the holder is filled with findViewById instead of
	 * annotation injection.
	 */
	class PopAdapter extends BaseListAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Pro pro = (Pro) mDatas.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(instance).inflate(
						R.layout.item_xlsb_boss_pop, null);
				viewHolder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
				viewHolder.tv_product_spec = (TextView) convertView.findViewById(R.id.tv_product_spec);
				viewHolder.ed_product_sum = (TextView) convertView.findViewById(R.id.ed_product_sum);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv_product_name.setText(pro.getName());
			viewHolder.tv_product_spec.setText(pro.getSpec());
			// num is placed in the field named ed_product_sum, so the dialog shows quantity, not
			// price.
			viewHolder.ed_product_sum.setText(pro.getNum());
			return convertView;
		}

		public PopAdapter(Context context, ArrayList<Pro> clfyDatas) {
			super(context, clfyDatas);
		}

		class ViewHolder {
			TextView tv_product_name;
			TextView tv_product_spec;
			TextView ed_product_sum;

		}
	}
}
