/*
 * Shows a gross-profit screen where a radio group swaps a per-user fragment and a per-product
 * fragment in one container, and a date dialog picks the day or month they cover. The chosen date
 * is written into the static time field, which both fragments read when they send their request;
 * notifyFragment then asks only the visible tab to reload. onCreate sets time to today before
 * initView adds the first fragment, so the first request already has a date.
 */
package com.sm.ssd.ui.maoli;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.open.MyDatePickerDialog;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.AndroidUtil;
import com.sm.util.DateUtil;

import java.util.Calendar;

public class BossMaoLi2Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tab codes kept in curTab; notifyFragment dispatches on them.
	 */
	public static final int USER = 1, PRO = 2;
	@ViewInject(R.id.iv_common_title)
	TextView titleView;
	@ViewInject(R.id.main_radio)
	private RadioGroup mTabRg;

	/**
	 * Captured once when the activity is built; it supplies the picker's starting date and the
	 * latest date the picker allows.
	 */
	Calendar calendar = Calendar.getInstance();
	MyDatePickerDialog datePickerDialog;

	/**
	 * Static so the fragments can read time without a reference to this activity; mMonth is
	 * zero-based, matching the monthOfYear the dialog reports back, which the callback shifts by
	 * one.
	 */
	public static int mYear, mMonth, mDay;
	public static String time;

	int curTab;

	/**
	 * Each fragment is created once and reused, so switching back re-attaches the same instance
	 * with the data it already loaded.
	 */
	MLUserFragment userFragment;
	MLProFragment proFragment;
	FragmentManager fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_maoli2);
		ViewUtils.inject(this);

		titleView.setText("本日毛利概况");

		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		time = DateUtil.getCurrentDate(DateUtil.dateFormatYMD);

		initView();
	}

	private void initView() {
		fm = getSupportFragmentManager();
		userFragment = new MLUserFragment();
		proFragment = new MLProFragment();

		// The user tab is shown first, matching curTab = USER below.
		fm.beginTransaction().replace(R.id.realtabcontent, userFragment).commit();

		curTab = USER;
		initTabs();
	}

	private void initTabs() {
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_user:
					switchContent(userFragment);
					curTab = USER;
					break;
				case R.id.radio_pro:
					switchContent(proFragment);
					curTab = PRO;
					break;
				}
			}
		});
	}

	/**
	 * Only the visible tab reloads here; the hidden one reloads through its own initView when it
	 * is shown again, and by then it reads the updated time.
	 */
	private void notifyFragment() {
		switch (curTab) {
		case USER:
			userFragment.refreshListView();
			break;
		case PRO:
			proFragment.refreshListView();
			break;
		}
	}

	/**
	 * replace removes the fragment currently in the container, so its view is rebuilt the next
	 * time it is shown.
	 */
	public void switchContent(Fragment to) {
		fm.beginTransaction().replace(R.id.realtabcontent, to).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.iv_month:
			showDatePicker(false);
			break;
		case R.id.iv_day:
			showDatePicker(true);
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void showDatePicker(boolean isShowDay) {
		datePickerDialog = new MyDatePickerDialog(
				instance,
				new MyDatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(boolean isShowDay, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String month, day;
						// Month and day are zero-padded to two digits, and the month is first
						// shifted from zero-based: monthOfYear 2 and dayOfMonth 5 give "03" and
						// "05".
						int tmp = monthOfYear + 1;
						month = tmp > 9 ? String.valueOf(tmp) : "0" + tmp;
						day = dayOfMonth > 9 ? String.valueOf(dayOfMonth) : "0" + dayOfMonth;

						// A day pick stores year-month-day and a month pick stores year-month, so
						// the one time field carries either span to the requests; the title
						// returns to the fixed text when the pick equals the current date in the
						// same format.
						if (isShowDay) {
							time = year + "-" + month + "-" + day;
							if (time.equals(DateUtil.getCurrentDate(DateUtil.dateFormatYMD))) {
								titleView.setText("本日毛利概况");
							}else {
								titleView.setText(time);
							}
						} else {
							time = year + "-" + month;
							if (time.equals(DateUtil.getCurrentDate(DateUtil.dateFormatYM))) {
								titleView.setText("本月毛利概况");
							}else {
								titleView.setText(time);
							}
						}
						notifyFragment();
					}
				}, mYear, mMonth, mDay);
		datePickerDialog.setCanceledOnTouchOutside(false);
		// getDatePicker and setMaxDate exist only from Honeycomb on, so older devices get no upper
		// limit; the limit is the moment calendar was created.
		if (AndroidUtil.getCurrentSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
			datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		datePickerDialog.setShowDay(isShowDay);
		datePickerDialog.show();
	}

}
