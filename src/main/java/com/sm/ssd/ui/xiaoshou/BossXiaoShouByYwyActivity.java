/*
 * Shows sales for one person named by the launching intent, in three tabbed fragments swapped
 * inside one container by a radio group. That person's id and name and the query date are kept in
 * static fields. It expects the extras "userId", "userName" and "time", and it starts from the
 * passed time rather than today. Picking a day or month in the dialog rewrites time and the title,
 * then reloads only the fragment on screen, so time must be set before notifyFragment runs.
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
public class BossXiaoShouByYwyActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_radio)
    private RadioGroup mTabRg;
    @ViewInject(R.id.iv_common_title)
    TextView titleView;

    /**
     * Fragments are created once, and the same instances are put back on every tab switch.
     */
    XSYwyOrderFragment userFragment;
    XSYwyProFragment proFragment;
    XSYwyFreeFragment freeFragment;

    FragmentManager fm;

    /**
     * Tab codes are stored in curTab so that notifyFragment knows which fragment to reload.
     */
    public static final int USER = 1;
    public static final int PRO = 2;
    public static final int FREE = 3;
    int curTab;

    /**
     * These are static so other classes can read the selected person without a reference to this
     * activity. Both are taken from the launching intent in onCreate.
     */
    public static String ywyId;
    public static String ywyName;

    HttpHandler<String> httpHandler;

    /**
     * These seed the date dialog with today's date; mMonth is zero-based, as in Calendar.MONTH.
     */
    public static int mYear;
    public static int mMonth;
    public static int mDay;
    /**
     * The query date is first copied from the intent extra "time" and later replaced by each pick
     * in the date dialog.
     */
    public static String time;

    MyDatePickerDialog datePickerDialog;
    Calendar calendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_xiaoshou_ywy);
        ViewUtils.inject(this);
        ywyId = getIntent().getStringExtra("userId");
        ywyName = getIntent().getStringExtra("userName");
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        time = getIntent().getStringExtra("time");
        // The title is the name followed directly by the date string, with no separator.
        titleView.setText(ywyName + time);
        initView();
    }

    private void initView() {
        fm = getSupportFragmentManager();
        userFragment = new XSYwyOrderFragment();
        proFragment = new XSYwyProFragment();
        freeFragment = new XSYwyFreeFragment();
        // The first tab is committed directly, not through the radio listener, so curTab is set
        // here to match.
        fm.beginTransaction().replace(R.id.realtabcontent, userFragment).commit();
        curTab = USER;
        initTabs();
    }

    private void initTabs() {
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This layout uses radio_order for the first tab. Ids other than the three leave
                // the content and curTab as they were.
                switch (checkedId) {
                    case R.id.radio_order:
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
     * Only the fragment on screen is asked to reload; the others stay as they are until shown.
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
        // outer one.
        datePickerDialog = new MyDatePickerDialog(instance,
                new MyDatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(boolean isShowDay, DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        String month;
                        // monthOfYear is zero-based, so one is added before padding: 0 gives "01"
                        // and 9 gives "10".
                        if (monthOfYear + 1 > 9) {
                            month = String.valueOf(monthOfYear + 1);
                        } else {
                            month = "0" + (monthOfYear + 1);
                        }
                        String day;
                        // Days under ten get a leading zero, so 3 becomes "03".
                        if (dayOfMonth > 9) {
                            day = String.valueOf(dayOfMonth);
                        } else {
                            day = "0" + dayOfMonth;
                        }
                        if (isShowDay) {
                            time = year + "-" + month + "-" + day;
                            // Picking today, or the current month in month mode, shows just the
                            // name. Any other date is appended to the name, for example a string
                            // ending in "-05" for month index 4.
                            if (time.equals(DateUtil.getCurrentDate(DateUtil.dateFormatYMD))) {
                                titleView.setText(ywyName);
                            } else {
                                titleView.setText(ywyName + time);
                            }
                        } else {
                            time = year + "-" + month;
                            if (time.equals(DateUtil.getCurrentDate(DateUtil.dateFormatYM))) {
                                titleView.setText(ywyName);
                            } else {
                                titleView.setText(ywyName + time);
                            }
                        }
                        notifyFragment();
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.setCanceledOnTouchOutside(false);
        // setMaxDate needs Honeycomb. calendar holds the time the activity was created, so no
        // later date can be picked.
        if (AndroidUtil.getCurrentSdkVersion() >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // 设置最大日期是当前时间
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }
        // The mode is set before show so the dialog opens in the matching mode.
        datePickerDialog.setShowDay(isShowDay);
        datePickerDialog.show();
    }
}
