/*
 * Shows a sales summary in three tabs. Each tab is a fragment placed in one container and swapped
 * by a radio group, and the date being queried is kept in static fields. Picking a day or a month
 * in the date dialog rewrites the static time string and the title, then asks only the fragment on
 * screen to reload. XSFreeFragment reads BossXiaoShouActivity.time when it builds its request, so
 * the field must be set before notifyFragment runs.
 */
package com.sm.ssd.ui.xiaoshou;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.open.MyDatePickerDialog;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.AndroidUtil;
import com.sm.util.DateUtil;

import java.util.Calendar;

/**
 * 销售概况
 */
public class BossXiaoShouActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_radio)
    private RadioGroup mTabRg;
    @ViewInject(R.id.iv_common_title)
    TextView titleView;

    /**
     * Each fragment is created once in initView, and the same instance is put back on every tab
     * switch, so its fields outlive a replace.
     */
    XSUserFragment userFragment;
    XSProFragment proFragment;
    XSFreeFragment freeFragment;

    FragmentManager fm;

    /**
     * Tab codes are stored in curTab so that notifyFragment can tell which fragment is on screen.
     */
    public static final int USER = 1;
    public static final int PRO = 2;
    public static final int FREE = 3;
    int curTab;

    HttpHandler<String> httpHandler;

    /**
     * These are static so fragments can read the date without a reference to this activity. mMonth
     * is zero-based, as in Calendar.MONTH, and these three only seed the dialog's starting date.
     */
    public static int mYear;
    public static int mMonth;
    public static int mDay;
    /**
     * Holds the query date: a full day string after a day pick, year and month only after a month
     * pick, and today's date in DateUtil.dateFormatYMD on creation.
     */
    public static String time;

    MyDatePickerDialog datePickerDialog;
    Calendar calendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_xiaoshou);
        ViewUtils.inject(this);
        titleView.setText("销售概况");
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        time = DateUtil.getCurrentDate(DateUtil.dateFormatYMD);
        initView();
    }

    private void initView() {
        fm = getSupportFragmentManager();
        userFragment = new XSUserFragment();
        proFragment = new XSProFragment();
        freeFragment = new XSFreeFragment();
        // The first tab is shown directly rather than through the radio listener, so curTab is set
        // by hand to match.
        fm.beginTransaction().replace(R.id.realtabcontent, userFragment).commit();
        curTab = USER;
        initTabs();
    }

    private void initTabs() {
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the three tabs fall through and leave both the content and curTab
                // unchanged.
                switch (checkedId) {
                    case R.id.radio_user:
                        switchContent(userFragment);
                        curTab = USER;
                        break;
                    case R.id.radio_pro:
                        switchContent(proFragment);
                        curTab = PRO;
                        break;
                    case R.id.radio_free:
                        switchContent(freeFragment);
                        curTab = FREE;
                        break;
                }
            }
        });
    }

    public void switchContent(Fragment to) {
        fm.beginTransaction().replace(R.id.realtabcontent, to).commit();
    }

    /**
     * Only the visible fragment reloads. XSFreeFragment also reloads by itself whenever its view
     * is created, so a tab switched to later picks up the new time then.
     */
    private void notifyFragment() {
        switch (curTab) {
            case USER:
                userFragment.refreshListView();
                break;
            case PRO:
                proFragment.refreshListView();
                break;
            case FREE:
                freeFragment.refreshListView();
                break;
        }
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

    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    void showDatePicker(final boolean isShowDay) {
        // The dialog passes its own isShowDay to the callback, and that parameter shadows the
        // outer one and decides the branch.
        datePickerDialog = new MyDatePickerDialog(instance,
                new MyDatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(boolean isShowDay, DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        String month;
                        // monthOfYear is zero-based, so one is added before padding to two digits:
                        // 0 gives "01" and 11 gives "12".
                        if (monthOfYear + 1 > 9) {
                            month = String.valueOf(monthOfYear + 1);
                        } else {
                            month = "0" + (monthOfYear + 1);
                        }
                        String day;
                        // Days are padded the same way: 7 gives "07" and 15 stays "15".
                        if (dayOfMonth > 9) {
                            day = String.valueOf(dayOfMonth);
                        } else {
                            day = "0" + dayOfMonth;
                        }
                        if (isShowDay) {
                            time = year + "-" + month + "-" + day;
                            // The today title appears only when the built string equals DateUtil's
                            // current date text exactly; any other day shows the date string
                            // itself.
                            if (time.equals(DateUtil.getCurrentDate(DateUtil.dateFormatYMD))) {
                                titleView.setText("本日销售概况");
                            } else {
                                titleView.setText(time);
                            }
                        } else {
                            // Month mode drops the day, so month index 4 gives a string ending in
                            // "-05".
                            time = year + "-" + month;
                            if (time.equals(DateUtil.getCurrentDate(DateUtil.dateFormatYM))) {
                                titleView.setText("本月销售概况");
                            } else {
                                titleView.setText(time);
                            }
                        }
                        notifyFragment();
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.setCanceledOnTouchOutside(false);
        // setMaxDate needs Honeycomb. calendar was captured when the activity was created, so that
        // moment is the latest date that can be selected.
        if (AndroidUtil.getCurrentSdkVersion() >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // 设置最大日期是当前时间
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }
        // The day flag is set before show so the dialog opens in the matching mode.
        datePickerDialog.setShowDay(isShowDay);
        datePickerDialog.show();
    }
}
