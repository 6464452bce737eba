/*
 * Screen for one day's orders in three tabs (order, SK and YD fragments), plus total and money
 * figures. init shows the order fragment and loads the current date. requestTodayOrder gives each
 * fragment its list but refreshes only the visible one; the others bind their pending list when
 * their view is next created. A tapped entry comes back through one of the three listener methods,
 * which fetch its detail and open TodayOrderDetailAcitivty. The history button picks another date
 * and reloads.
 */
package com.sm.todayorder;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.todayorder.detail.OrderDetail;
import com.sm.todayorder.detail.SkDetail;
import com.sm.todayorder.detail.TodayOrderDetailAcitivty;
import com.sm.todayorder.detail.YdDetail;
import com.sm.util.AndroidUtil;
import com.sm.util.DateUtil;
import com.sm.util.JsonUtil;

import java.util.Calendar;

public class TodayOrderAcitivty extends BaseActivity implements
		View.OnClickListener, OrderFragment.OrderDetailListener,
		SkFragment.SkDetailListener, YdFragment.YdDetailListener {
	/**
	 * Type codes, used as curTab values, as the detail request type and as the "type" extra.
	 */
	public static final int ORDER = 1;
	public static final int SK = 2;
	public static final int YD = 3;

	@ViewInject(R.id.iv_common_title)
	TextView iv_common_title;
	@ViewInject(R.id.main_radio)
	RadioGroup mTabRg;
	@ViewInject(R.id.tv_money)
	TextView tv_money;
	@ViewInject(R.id.tv_total)
	TextView tv_total;
	@ViewInject(R.id.parent)
	LinearLayout parent;

	FragmentManager fm;
	/**
	 * Tracks the shown tab so a response refreshes only that fragment directly.
	 */
	int curTab;

	OrderFragment orderFragment;
	SkFragment skFragment;
	YdFragment ydFragment;

	TodayOrder todayOrder;
	String date;
	/**
	 * Static, so shared by all instances; true while the day request runs, and date picks are
	 * ignored meanwhile.
	 */
	private static boolean isRequsting = false;

	/**
	 * Holds whichever request started last, day list or detail, so onStop stops only that one.
	 */
	HttpHandler<String> httpHandler;
	Dialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todayorder);
		ViewUtils.inject(this);
		init();
	}

	void init() {
		iv_common_title.setText("今日订单");
		fm = getSupportFragmentManager();
		orderFragment = new OrderFragment();
		skFragment = new SkFragment();
		ydFragment = new YdFragment();
		// The order tab is shown first, and curTab is set to match.
		fm.beginTransaction()
				.replace(R.id.realtabcontent, orderFragment)
				.commit();
		curTab = ORDER;
		initTabs();
		date = DateUtil.getCurrentDate(DateUtil.dateFormatYMD);
		requestTodayOrder();
	}

	private void initTabs() {
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Each switch replaces the container; the removed fragment instance keeps its list
				// and rebinds when its view is recreated.
				switch (checkedId) {
				case R.id.radio_order:
					switchContent(orderFragment);
					curTab = ORDER;
					break;

				case R.id.radio_sk:
					switchContent(skFragment);
					curTab = SK;
					break;

				case R.id.radio_yd:
					switchContent(ydFragment);
					curTab = YD;
					break;

				default:
					break;
				}
			}
		});
	}

	private void requestTodayOrder() {
		isRequsting = true;
		// Requests the logged-in user's entries for the selected date.
		httpHandler = ApiMgr.getTodayOrder(SSDApplication.mUSER.getId(), date,
				new ICallBack() {

					@Override
					public void onSuccess(String result) {
						todayOrder = JsonUtil.fromJson(result,
								TodayOrder.class);
						// If parsing yields null, nothing is updated and the previous lists stay.
						if (todayOrder != null) {
							orderFragment
									.setList(todayOrder.getOrderList());
							skFragment.setList(todayOrder.getSkList());
							ydFragment.setYdList(todayOrder.getYdList());
							tv_total.setText(todayOrder.getTotal());
							tv_money.setText(todayOrder.getMoney());

							// Non-visible fragments keep isChange set and bind when next shown.
							if (curTab == ORDER) {
								orderFragment.notifyList();
							} else if (curTab == SK) {
								skFragment.notifyList();
							} else if (curTab == YD) {
								ydFragment.notifyList();
							}
						}

					}

					@Override
					public void onStart() {
						// A new wait dialog per request, held in the shared waitDialog field.
						waitDialog = new Dialog(TodayOrderAcitivty.this,
								R.style.dialog_transfer);
						waitDialog.setContentView(R.layout.dlg_waitting);
						waitDialog.show();
					}

					@Override
					public void onFinish() {
						waitDialog.dismiss();
						// Clearing the flag here, not in onSuccess, re-enables date picks after
						// failures too; onFailure only shows a toast.
						isRequsting = false;
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						SDToast.makeText(TodayOrderAcitivty.this, "订单获取失败，请重试", Toast.LENGTH_SHORT);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;

		case R.id.tv_history:
			showDatePicker(parent);
			break;

		default:
			break;
		}
	}

	private int mYear;
	private int mMonth;
	private int mDay;
	DatePickerDialog datePickerDialog;

	@SuppressLint("NewApi")
	public void showDatePicker(View v) {
		// The picker opens on today, and c also supplies its maximum date.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						if (!isRequsting) {
							String month;
							// DatePicker months are zero-based, so one is added; values below 10
							// get a leading zero, e.g. monthOfYear 2 and day 5 give "03" and "05".
							monthOfYear = monthOfYear + 1;
							if (monthOfYear > 9) {
								month = String.valueOf(monthOfYear);
							} else {
								month = "0" + monthOfYear;
							}
							String day;
							if (dayOfMonth > 9) {
								day = String.valueOf(dayOfMonth);
							} else {
								day = "0" + dayOfMonth;
							}
							date = year + "-" + month + "-" + day;
							String today = DateUtil
									.getCurrentDate(DateUtil.dateFormatYMD);
							// The built string is compared with today's in DateUtil.dateFormatYMD
							// to choose the title.
							if (today.equals(date)) {
								iv_common_title.setText("今日订单");
							} else {
								iv_common_title.setText(date);
							}
							requestTodayOrder();
						}
					}
				}, mYear, mMonth, mDay);

		datePickerDialog.setCanceledOnTouchOutside(false);
		// setMaxDate and setCalendarViewShown need API 11, hence this check and the lint
		// suppression; the max date stops picking future days.
		if (AndroidUtil.getCurrentSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			datePickerDialog.getDatePicker().setMaxDate(
					c.getTimeInMillis());
			// 不显示日历视图
			datePickerDialog.getDatePicker().setCalendarViewShown(false);
		}
		datePickerDialog.show();
	}

	public void switchContent(Fragment to) {
		// Replace removes whichever fragment is in the container.
		fm.beginTransaction().replace(R.id.realtabcontent, to)
				.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (httpHandler != null) {
			httpHandler.stop();
		}
	}

	@Override
	public void getYdDetail(String id, String yd) {
		requestDetail(id, YD, yd);
	}

	@Override
	public void getSkDetail(String id) {
		// Only YD entries carry a yd value, so the other types pass an empty string.
		requestDetail(id, SK, "");
	}

	@Override
	public void getOrderDetail(String id) {
		requestDetail(id, ORDER, "");
	}

	private void requestDetail(String id, final int type, final String yd) {
		// Replacing httpHandler here means onStop stops the detail request, not an earlier day
		// request.
		httpHandler = ApiMgr.getTodayOrderDetail(id, type, new ICallBack() {

			@Override
			public void onSuccess(String result) {
				Intent intent = new Intent(TodayOrderAcitivty.this,
						TodayOrderDetailAcitivty.class);

				// The "type" extra tells the detail screen which parsed class "detail" holds.
				intent.putExtra("type", type);
				switch (type) {
				case ORDER:
					OrderDetail orderDetail = JsonUtil.fromJson(result,
							OrderDetail.class);
					intent.putExtra("detail", orderDetail);
					break;

				case SK:
					SkDetail skDetail = JsonUtil.fromJson(result,
							SkDetail.class);
					intent.putExtra("detail", skDetail);
					break;

				case YD:
					YdDetail ydDetail = JsonUtil.fromJson(result,
							YdDetail.class);
					intent.putExtra("detail", ydDetail);
					intent.putExtra("yd", yd);
					break;
				}

				startActivity(intent);
			}

			@Override
			public void onStart() {
				waitDialog = new Dialog(TodayOrderAcitivty.this,
						R.style.dialog_transfer);
				waitDialog.setContentView(R.layout.dlg_waitting);
				waitDialog.show();
			}

			@Override
			public void onFinish() {
				// This request does not touch isRequsting, so date picks are not blocked while it
				// runs.
				waitDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException exception, String msg) {

			}
		});
	}
}
