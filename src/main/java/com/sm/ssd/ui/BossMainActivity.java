/*
 * Builds the boss home screen: today's and yesterday's sales figures, report notices, a blacklist
 * count, an advertisement and a popup menu that leads to further screens. Every server call runs
 * on a new thread and reports back only by posting codes to the handler field, whose handleMessage
 * does all view work and starts the next step. Loading is a chain: the boss count fills the views,
 * then the blacklist is fetched, then after 2000 ms the advertisement. The monthly, weekly,
 * competitor and salesman pickers share one single-choice dialog, the selectedIdx field and the
 * list fields that the fetch threads fill.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.sm.adapter.SingleChoiceAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.Advertisement;
import com.sm.bean.BossCountInfo;
import com.sm.bean.JPhistory;
import com.sm.bean.KeyValue;
import com.sm.bean.Shop;
import com.sm.bean.SingleChoiceItem;
import com.sm.bean.User;
import com.sm.interfaces.IBasicInterface;
import com.sm.interfaces.IPopupMenuInterface;
import com.sm.open.MagicScrollView;
import com.sm.open.MagicTextView;
import com.sm.open.MyDatePickerDialog;
import com.sm.open.PullToRefreshView;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.ssd.ui.maoli.BossMaoLi2Activity;
import com.sm.ssd.ui.xiaoshou.BossXiaoShouActivity;
import com.sm.util.AndroidUtil;
import com.sm.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BossMainActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Codes for the handler's switch; each value must differ from every other code here and from
	 * the literal 999 that makeViewValues posts for measuring the counters.
	 */
	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x119;

	final int MSG_DisplayMessage = 0x130;

	final int MSG_GET_BOSS_COUNT = 0x131;// 老板首页数据
	final int MSG_GET_BOSS_COUNT_OK = 0x132;

	final int MSG_GET_BLACKLIST = 0x133;
	final int MSG_GET_BLACKLIST_OK = 0x134;

	final int MSG_GET_HISTORY_REPORT_LIST = 0x135;
	final int MSG_GET_HISTORY_REPORT_LIST_OK = 0x136;

	final int MSG_GET_SINGLE_CHOICE_SELECTED = 0x137;

	final int MSG_GET_SALEMANS = 0x138;// 所有的业务员
	final int MSG_GET_SALEMANS_OK = 0x139;

	final int MSG_SALEMAN_SELECTED = 0x140;

	final int MSG_GET_CALL_CENTER_NUMBER = 0x141;
	final int MSG_GET_CALL_CENTER_NUMBER_OK = 0x142;

	final int MSG_SEND_MESSAGE = 0x145;

	final int MSG_GET_ADVERTISEMENT = 0x146;
	final int MSG_GET_ADVERTISEMENT_OK = 0x147;

	final int MSG_ONECLICK_SECURATY = 0x148;
	final int MSG_ONECLICK_SECURATY_OK = 0x149;

	final int MSG_GET_HISTORY_ZHOU_REPORT_LIST = 0x150;
	final int MSG_GET_HISTORY_ZHOU_REPORT_LIST_OK = 0x151;

	final int MSG_GET_SINGLE_CHOICE_ZHOU_SELECTED = 0x152;

	final int MSG_GET_HISTORY_JP_REPORT_LIST = 0x153;
	final int MSG_GET_HISTORY_JP_REPORT_LIST_OK = 0x154;

	final int MSG_GET_SINGLE_CHOICE_JP_SELECTED = 0x155;

	final int MSG_HIDE_REPORT_PANEL = 0x200;

	/**
	 * Height of the visible window frame, taken once in onCreate; being public and static, it
	 * holds the value from the most recently created instance.
	 */
	public static int mWinheight;

	APIs mApi = null;
	Dialog dlgWaitting = null;

	/**
	 * Last boss summary from the server, written by the request callback before
	 * MSG_GET_BOSS_COUNT_OK is posted and read by makeViewValues and by the report "receive"
	 * branches of onClick.
	 */
	BossCountInfo mBossCountInfo;
	PullToRefreshView mPullToRefreshView;
	MagicScrollView mScrollView;
	MagicTextView mIncomeTxt, mTodaysales, mYesterdaySZ, mReturnBacks;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	long exitTime;

	/**
	 * Holds whichever history list, monthly or weekly, arrived last; both picker results index
	 * into it with selectedIdx.
	 */
	ArrayList<KeyValue> mReportHistorys;
	ArrayList<JPhistory> mJPReportHistorys;
	ArrayList<Shop> mShops;
	ArrayList<KeyValue> mSalemans = null;
	SingleChoiceAdapter singleAdapter;
	Dialog dlgChoice;
	/**
	 * Position checked in the open choice dialog; reset to 0 each time a dialog is built, which
	 * matches the first item being pre-checked.
	 */
	int selectedIdx = 0;

	String mCallCenterNumber = null;

	/**
	 * Reused output array for getLocationInWindow; index 1 receives the y coordinate.
	 */
	int[] location = new int[2];

	boolean fromSaleActivity;

	Advertisement advertisement = null;
	ImageView adImage = null;
	private BitmapUtils bitmapUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_main);
		mApi = new APIs();

		// After the activity is recreated, the user and URL values are copied back into the static
		// fields from the saved bundle before the title line below reads mBOSS.
		if (savedInstanceState != null) {
			SSDApplication.mBOSS = (User) savedInstanceState.getSerializable("user");
			Vars.URL_BASE = savedInstanceState.getString("url");
			Vars.URL_PHOTO = savedInstanceState.getString("photo");
		}

		((TextView) findViewById(R.id.iv_boss_title)).setText(SSDApplication.mBOSS.getName() + ",欢迎回来!　"
				+ Vars.getCurrentDateTime(System.currentTimeMillis(), "MM月dd号-EEEE"));
		Rect fram = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(fram);
		// Stored before any data arrives; the value is whatever the decor view reports at this
		// point of onCreate.
		mWinheight = fram.height();

		mScrollView = (MagicScrollView) findViewById(R.id.magic_scroll);
		mIncomeTxt = (MagicTextView) findViewById(R.id.tv_today_xiaoshoue);
		mTodaysales = (MagicTextView) findViewById(R.id.tv_today_earn);
		mYesterdaySZ = (MagicTextView) findViewById(R.id.tv_yesterday_sz);
		mReturnBacks = (MagicTextView) findViewById(R.id.tv_yesterday_th);

		// Registers the four counters with the scroll view; case 999 in the handler later gives
		// them their window positions and scrolls it.
		initListener();

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setPullModel(513);
		// Both the header and the footer pull call back into this activity.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		adImage = (ImageView) findViewById(R.id.iv_ad);
		// Starts the load chain through the handler after 200 ms, so the first request is issued
		// from handleMessage like every later refresh.
		handler.sendEmptyMessageDelayed(MSG_GET_BOSS_COUNT, 200);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 存储每次重建的数据
		super.onSaveInstanceState(outState);
		// Keys here must match the ones onCreate reads when restoring.
		outState.putSerializable("user", SSDApplication.mBOSS);
		outState.putString("url", Vars.URL_BASE);
		outState.putSerializable("photo", Vars.URL_PHOTO);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit: the first shows the hint and records the time,
			// a second inside that window finishes the activity and ends the process with
			// System.exit(0).
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				SDToast.makeText(getApplicationContext(), "　再按一次退出程序　", Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back key, so the default behaviour never closes the
			// screen on a single press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_boss:
			popupMenu();
			break;
		case R.id.pnl_chuhuo:
			Vars.startActivity(this, BossXiaoShouActivity.class);
			break;
		case R.id.pnl_maoli:
			Vars.startActivity(this, BossMaoLi2Activity.class);
			break;
		case R.id.pnl_outstandings:
			Vars.startActivity(this, BossOutstandingActivity.class);
			break;
		case R.id.pnl_blacklist:
			// The blacklist screen opens only once a non-empty list has been loaded into
			// Vars.mBlackList.
			if (Vars.mBlackList != null && Vars.mBlackList.size() > 0) {
				Vars.startActivity(this, BossBlacklistActivity.class);
			}
			break;

		case R.id.pnl_returnshops:
			Vars.startActivity(this, BossReturnGoodsActivity.class);
			break;

		case R.id.pnl_xlsb:
			Vars.startActivity(this, BossXLSBActivity.class);
			break;

		case R.id.tv_zhongduan_receive:
			// Opens the competitor report in mode "3" with its start and end, then hides the
			// notice through the handler, where mode 3 falls into the last branch.
			if (mBossCountInfo.getNewReports_jp() > 0 && mBossCountInfo.getJp_time() != null) {
				Vars.startActivity(this, BossReportActivity.class,
						new String[] { "createdt", "mode", "start", "end" }, new String[] {
								mBossCountInfo.getJp_time(), "3", mBossCountInfo.getJp_start(),
								mBossCountInfo.getJp_end() });
				handler.sendMessage(Vars.nMessage(MSG_HIDE_REPORT_PANEL, "mode", 3));
			}
			break;

		case R.id.tv_zhoubao_receive:
			// The weekly report opens only when getNewReports_zb() is 0, the same value for which
			// makeViewValues shows the weekly notice panel.
			if (mBossCountInfo.getNewReports_zb() == 0 && mBossCountInfo.getReportCreateDT_zb() != null) {
				Vars.startActivity(this, BossReportActivity.class, new String[] { "createdt", "mode" }, new String[] {
						mBossCountInfo.getReportCreateDT_zb(), "1" });
				handler.sendMessage(Vars.nMessage(MSG_HIDE_REPORT_PANEL, "mode", 1));
			}
			break;
		case R.id.tv_reports_zhoubao_history:
			handler.sendEmptyMessage(MSG_GET_HISTORY_ZHOU_REPORT_LIST);
			break;
		case R.id.tv_yuebao_receive:
			// Monthly counterpart of the weekly branch, using getNewReports() and mode "2".
			if (mBossCountInfo.getNewReports() == 0 && mBossCountInfo.getReportCreateDT() != null) {
				Vars.startActivity(this, BossReportActivity.class, new String[] { "createdt", "mode" }, new String[] {
						mBossCountInfo.getReportCreateDT(), "2" });
				handler.sendMessage(Vars.nMessage(MSG_HIDE_REPORT_PANEL, "mode", 2));
			}
			break;
		case R.id.tv_reports_history:
			handler.sendEmptyMessage(MSG_GET_HISTORY_REPORT_LIST);
			break;
		case R.id.iv_ad:
			// Only links starting with "http" are opened; any other value makes the tap do
			// nothing.
			if (advertisement.getMoreUrl() != null && advertisement.getMoreUrl().startsWith("http"))
				Vars.openUrl(this, advertisement.getMoreUrl());
			break;

		case R.id.iv_close:
			findViewById(R.id.pnl_ads).setVisibility(View.GONE);
			break;
		case R.id.iv_all_shops:
			Vars.startActivity(this, BossShopsActivity.class);
			break;
		}
	}

	/*
	 * api business
	 */

	private void GetBossCount(final String userid) {
		// The request runs off the UI thread; results reach the screen only as handler messages,
		// never by touching views from the callback.
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);

				mApi.getCount_BOSS(userid, new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							mBossCountInfo = (BossCountInfo) svrMsg;
							handler.sendEmptyMessage(MSG_GET_BOSS_COUNT_OK);
						} else {
							// A failure ends the load chain here, since the blacklist is requested
							// only from the OK case.
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "获取老板基础信息失败!"));
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}

	private void GeBlacklist(final String userid) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);

				mApi.getBlackList(userid, new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							Vars.mBlackList = (ArrayList) svrMsg;
							handler.sendEmptyMessage(MSG_GET_BLACKLIST_OK);
						} else {
							// Failure also posts the OK code, so the chain still moves on to the
							// advertisement, with Vars.mBlackList left as it was.
							handler.sendEmptyMessage(MSG_GET_BLACKLIST_OK);
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}

	private void GetReportlist() {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);

				mApi.getReportlist_BOSS(new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						// An empty list shows the toast instead of the dialog, as the competitor list
						// does, so the OK handler and the selection always have an entry.
						if (resultCode == APIAnalysis.RESULT_OK && !((ArrayList<KeyValue>) svrMsg).isEmpty()) {
							mReportHistorys = (ArrayList<KeyValue>) svrMsg;
							handler.sendEmptyMessage(MSG_GET_HISTORY_REPORT_LIST_OK);
						} else {
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "暂无往期月报信息"));
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}

	private void GetZhouReportlist() {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);

				mApi.getZhouReportlist_BOSS(new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						// Writes the same mReportHistorys field as the monthly list, so whichever
						// response arrives last decides what the weekly or monthly selection
						// indexes.
						if (resultCode == APIAnalysis.RESULT_OK && !((ArrayList<KeyValue>) svrMsg).isEmpty()) {
							mReportHistorys = (ArrayList<KeyValue>) svrMsg;
							handler.sendEmptyMessage(MSG_GET_HISTORY_ZHOU_REPORT_LIST_OK);
						} else {
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "暂无往期周报信息"));
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}

	private void GetJpReportlist() {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);

				mApi.getJpReportlist_BOSS(new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							mJPReportHistorys = (ArrayList<JPhistory>) svrMsg;

							// A null or empty result shows the same toast as a failed request, so
							// the picker is only built with at least one entry.
							if (mJPReportHistorys == null || mJPReportHistorys.isEmpty()) {
								handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "暂无往期竞品信息"));
							} else {
								handler.sendEmptyMessage(MSG_GET_HISTORY_JP_REPORT_LIST_OK);
							}
						} else {
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "暂无往期竞品信息"));
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}

	private void GetSalemans() {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getSalesman_Boss(new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							// Keys of this list are user ids and values are display names, as the
							// salesman selection case reads them.
							mSalemans = (ArrayList<KeyValue>) svrMsg;
							handler.sendEmptyMessage(MSG_GET_SALEMANS_OK);
						} else {
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "获取业务员列表失败!"));
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}

	private void getCallCenterNumber() {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getCallCenter_Boss(new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							// Used as the number in the tel: URI built for
							// MSG_GET_CALL_CENTER_NUMBER_OK.
							mCallCenterNumber = (String) svrMsg;
							handler.sendEmptyMessage(MSG_GET_CALL_CENTER_NUMBER_OK);
						} else {
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "暂无呼叫中心号码信息"));
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}

	private void setOneKeySecret() {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.setOneKeySec(new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							handler.sendEmptyMessage(MSG_ONECLICK_SECURATY_OK);
						} else {
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "一键保密失败，请稍后重新尝试"));
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}

	private void getAdvertisement(final String dbId) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getAdvertisement_Boss(dbId, new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						// A non-OK result posts nothing, so the advertisement panel keeps its
						// previous state.
						if (resultCode == APIAnalysis.RESULT_OK) {
							advertisement = (Advertisement) svrMsg;
							handler.sendEmptyMessage(MSG_GET_ADVERTISEMENT_OK);
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}

	private void makeViewValues(BossCountInfo bossCountInfo) {
		// Each rate string is parsed to a double; its sign picks 上升 or 下降 and its absolute value
		// is printed, so a rate of "-3.5" shows 下降3.5% and "2" shows 上升2.0%, because a double is
		// concatenated.
		double sy = Vars.getDoubleFromStr(bossCountInfo.getIncomeRate());
		double xse = Vars.getDoubleFromStr(bossCountInfo.getSaleRate());
		double th = Vars.getDoubleFromStr(bossCountInfo.getReturnRate());

		((MagicTextView) findViewById(R.id.tv_today_earn)).setValue(Vars.getDoubleFromStr(bossCountInfo
				.getIncomeToday()));
		((TextView) findViewById(R.id.tv_today_earn_discri)).setText("同比上周" + (sy >= 0 ? "上升" : "下降")
				+ Math.abs(sy) + "% 本月毛利" + bossCountInfo.getIncomeMonth() + "元");
		((MagicTextView) findViewById(R.id.tv_today_xiaoshoue)).setValue(Vars.getDoubleFromStr(bossCountInfo
				.getSaleToday()));
		((TextView) findViewById(R.id.tv_today_xiaoshoue_discri)).setText("同比上周 " + (xse >= 0 ? "上升" : "下降")
				+ Math.abs(xse) + "% 本月销售额" + bossCountInfo.getSaleMoth() + "元");
		((MagicTextView) findViewById(R.id.tv_yesterday_sz)).setValue(Vars.getDoubleFromStr(bossCountInfo.getCreditYesterday()));
		((TextView) findViewById(R.id.tv_yesterday_sz_discri)).setText("距离预警值还有" + bossCountInfo.getCreditDValue() + "元");
		((MagicTextView) findViewById(R.id.tv_yesterday_th)).setValue(Vars.getDoubleFromStr(bossCountInfo
				.getReturnYesterday()));
		((TextView) findViewById(R.id.tv_yesterday_th_discri)).setText("同比上周 " + (th >= 0 ? "上升" : "下降")
				+ Math.abs(th) + "% 本月累计退货"
				+ bossCountInfo.getReturnMonth() + "元");

		((TextView) findViewById(R.id.tv_xlsb_count)).setText(bossCountInfo.getXlsb());

		// Posts code 999 so the counters' positions are measured in a later handler pass, after
		// this method has set their values.
		handler.sendEmptyMessage(999);

		// 月报
		if (bossCountInfo.getNewReports() == 0) {
			findViewById(R.id.pnl_yuebao_nomore).setVisibility(View.GONE);
			findViewById(R.id.pnl_haveyuebao).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_yuebao_counter)).setText("1");
		} else if (bossCountInfo.getNewReports() == 1) {
			findViewById(R.id.pnl_yuebao_nomore).setVisibility(View.VISIBLE);
		}

		// 周报
		if (bossCountInfo.getNewReports_zb() == 0) {
			findViewById(R.id.pnl_zhoubao_nomore).setVisibility(View.GONE);
			findViewById(R.id.pnl_havezhoubao).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_zhoubao_counter)).setText("1");
		} else if (bossCountInfo.getNewReports_zb() == 1) {
			findViewById(R.id.pnl_zhoubao_nomore).setVisibility(View.VISIBLE);
		}

		// 竞品
		if (bossCountInfo.getNewReports_jp() > 0) {
			findViewById(R.id.pnl_havezhongduan).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_zhongduan_counter)).setText(Integer.toString(bossCountInfo
					.getNewReports_jp()));
		}
	}

	/**
	 * Shows a full-screen single-choice list: tapping a row moves the check mark and records
	 * selectedIdx, and confirm posts selectedMessage carrying the index as the string "idx", then
	 * cancels the dialog.
	 */
	private void showSingleChoiceDlg(String title, ArrayList<SingleChoiceItem> singleChoices, int itemLayout,
			final int selectedMessage) {
		selectedIdx = 0;
		dlgChoice = new Dialog(this, R.style.dialog_transfer);
		dlgChoice.setContentView(R.layout.dlg_single_choice);

		WindowManager.LayoutParams lay = dlgChoice.getWindow().getAttributes();
		// setParams gives the dialog the full screen width and the screen height minus the top of
		// the visible frame.
		setParams(lay);

		((TextView) dlgChoice.findViewById(R.id.tv_title)).setText(title);

		ListView lv = (ListView) dlgChoice.findViewById(R.id.lv_single_choice);

		singleAdapter = new SingleChoiceAdapter(this, singleChoices, itemLayout);
		lv.setAdapter(singleAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears every other row so exactly one item is checked after a tap.
				for (int i = 0; i < singleChoices.size(); i++) {
					singleChoices.get(i).setChecked((i == position));
				}
				singleAdapter.notifyDataSetChanged();
				selectedIdx = position;
			}
		});

		dlgChoice.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is sent as a string; the report cases read selectedIdx directly, while
				// the salesman case parses this value.
				handler.sendMessage(Vars.nMessage(selectedMessage, "idx", Integer.toString(selectedIdx)));
				dlgChoice.cancel();
			}
		});
		dlgChoice.show();
	}

	/**
	 * Same dialog as showSingleChoiceDlg, except that confirm does not cancel it, so each confirm
	 * posts another selection message while the dialog stays open.
	 */
	private void showSingleChoiceDlg2(String title, ArrayList<SingleChoiceItem> singleChoices, int itemLayout,
			final int selectedMessage) {
		selectedIdx = 0;
		dlgChoice = new Dialog(this, R.style.dialog_transfer);
		dlgChoice.setContentView(R.layout.dlg_single_choice);

		WindowManager.LayoutParams lay = dlgChoice.getWindow().getAttributes();
		setParams(lay);

		((TextView) dlgChoice.findViewById(R.id.tv_title)).setText(title);

		ListView lv = (ListView) dlgChoice.findViewById(R.id.lv_single_choice);

		singleAdapter = new SingleChoiceAdapter(this, singleChoices, itemLayout);
		lv.setAdapter(singleAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < singleChoices.size(); i++) {
					singleChoices.get(i).setChecked((i == position));
				}
				singleAdapter.notifyDataSetChanged();
				selectedIdx = position;
			}
		});

		dlgChoice.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendMessage(Vars.nMessage(selectedMessage, "idx", Integer.toString(selectedIdx)));
			}
		});
		dlgChoice.show();
	}

	private void popupMenu() {
		// imgIds and titles are parallel arrays: position i of each forms menu row i, and
		// onMenuClick receives that same position, so reordering either array means reordering the
		// switch cases too.
		int[] imgIds = new int[] { R.drawable.icon_guiji, R.drawable.icon_jpbg, R.drawable.icon_xinxi,
				R.drawable.icon_yjbm, R.drawable.icon_yjly, R.drawable.icon_dianhua, R.drawable.icon_clfy, R.drawable.icon_shopstock_boss };
		String[] titles = new String[] { " 业务行动轨迹", " 往期竞品报告", " 发消息", " 一键保密", " 问题反馈", " 联系我们", " 陈列费用", " 店铺库存" };
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < imgIds.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("image", imgIds[i]);
			hashMap.put("title", titles[i]);
			data.add(hashMap);
		}

		SimpleAdapter saImageItems = new SimpleAdapter(this, data, R.layout.item_popup_menu, new String[] { "image",
				"title" }, new int[] { R.id.iv_photo, R.id.tv_title });
		View parentView = findViewById(R.id.main_pull_refresh_view);

		// The menu is anchored to the pull-refresh view, offset 48 below its top.
		Vars.showPopupWindow(this, parentView, 0, parentView.getTop() + 48, saImageItems, new IPopupMenuInterface() {
			@Override
			public void onMenuClick(int index) {
				switch (index) {
				case 0:
					handler.sendEmptyMessage(MSG_GET_SALEMANS);
					break;
				case 1:
					handler.sendEmptyMessage(MSG_GET_HISTORY_JP_REPORT_LIST);
					break;

				case 2:
					handler.sendEmptyMessage(MSG_SEND_MESSAGE);
					break;
				case 3:
					dialog();// 这个是一键保密
					break;
				case 4:
					Vars.startActivity(BossMainActivity.this, BossOneKeyMessageActivity.class);
					break;
				case 5:
					handler.sendEmptyMessage(MSG_GET_CALL_CENTER_NUMBER);
					break;
				case 6:
					Vars.startActivity(BossMainActivity.this, BossCLFYActivity.class);
					break;

				case 7:
					Vars.startActivity(BossMainActivity.this, BossShopStockActivity.class);
					break;
				}
			}
		});
	}

	/**
	 * 保密模式，用下面这个接口
	 */
	private void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要进行一键保密工作吗？");
		builder.setTitle("提示");
		// The password field is the dialog's only input; its text is compared when the positive
		// button is pressed.
		final EditText psw = new EditText(this);
		psw.setHint("请输入登录密码");
		builder.setView(psw);

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Exact string comparison with the stored login password; a match starts the
				// secrecy request and lets the dialog close, a mismatch shows a toast and keeps
				// the dialog open for another try.
				if (psw.getText().toString().equals(Vars.mBoosPsw)) {

					handler.sendEmptyMessage(MSG_ONECLICK_SECURATY);
					distoryDialog(dialog);
				} else {
					ToastUtil.showShort(BossMainActivity.this, "密码错误");
					keepDialog(dialog);

				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				distoryDialog(dialog);

			}
		});

		builder.create().show();
	}
	/**
	 * Uses reflection on the mShowing field declared in the dialog class's superclass; setting it
	 * false makes the dismiss that follows a button press treat the dialog as already hidden, so
	 * it stays on screen. If the field cannot be found or set, the exception is printed and the
	 * dialog closes as usual.
	 */
	private void keepDialog(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false，表示对话框已关闭
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保密模式
	 * @param dialog
	 */
	private void distoryDialog(DialogInterface dialog) {
		try {
			// Sets mShowing back to true so the dismiss after the button press closes the dialog,
			// which also undoes an earlier keepDialog.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为true，使对话框可以正常关闭
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Init
	 */

	private void initListener() {
		// The same four counters are positioned in case 999 of the handler.
		mScrollView.AddListener(mIncomeTxt);
		mScrollView.AddListener(mTodaysales);
		mScrollView.AddListener(mYesterdaySZ);
		mScrollView.AddListener(mReturnBacks);
	}

	/*
	 * Lisnter
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				if (BossMainActivity.this.instance != null) {
					// Each open builds a new waiting dialog and overwrites dlgWaitting; close
					// cancels only the one stored last.
					dlgWaitting = new Dialog(BossMainActivity.this.instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				// Closing progress also ends the header refresh, so a pull-to-refresh finishes
				// when any request completes.
				mPullToRefreshView.onHeaderRefreshComplete();
				if ((dlgWaitting != null) && (BossMainActivity.this.instance != null)) {
					dlgWaitting.cancel();
				}
				break;

			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				// 显示信息
				SDToast.makeText(BossMainActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;

			case MSG_GET_BOSS_COUNT:
				GetBossCount(SSDApplication.mBOSS.getId());
				break;

			case MSG_GET_BOSS_COUNT_OK:
				makeViewValues(mBossCountInfo);
				// Blacklist loading starts only after the summary has been shown.
				handler.sendEmptyMessage(MSG_GET_BLACKLIST); // 然后拿黑名单
				break;

			case MSG_GET_BLACKLIST:
				GeBlacklist(SSDApplication.mBOSS.getId());
				break;
			case MSG_GET_BLACKLIST_OK:
				if (Vars.mBlackList != null) {
					int blackCount = Vars.mBlackList.size();
					if (blackCount > 0) {
						((TextView) findViewById(R.id.tv_blacklist)).setText(Integer.toString(blackCount));
						findViewById(R.id.pnl_blacklist).setVisibility(View.VISIBLE);
					}
				}

				// The advertisement request is posted 2000 ms after the blacklist step, whichever
				// branch the blacklist callback took.
				handler.sendEmptyMessageDelayed(MSG_GET_ADVERTISEMENT, 2000);
				break;

			case MSG_GET_ADVERTISEMENT:
				getAdvertisement(SSDApplication.mBOSS.getDBid());
				break;

			case MSG_GET_ADVERTISEMENT_OK:
				// BitmapUtils loads getAdUrl() into adImage; the layout listener shows the close
				// button once the image is taller than 10 pixels, so it appears only after a real
				// image has been laid out.
				bitmapUtils = new BitmapUtils(BossMainActivity.this);
				bitmapUtils.display(adImage, advertisement.getAdUrl());
				adImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (adImage.getHeight() > 10) {
							findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
						}
					}
				});
				findViewById(R.id.pnl_ads).setVisibility(View.VISIBLE);
				break;

			case MSG_GET_HISTORY_REPORT_LIST:
				GetReportlist();
				break;

			case MSG_GET_HISTORY_REPORT_LIST_OK:
				ArrayList<SingleChoiceItem> scArrays = new ArrayList<SingleChoiceItem>();
				for (int i = 0; i < mReportHistorys.size(); i++) {
					SingleChoiceItem item = new SingleChoiceItem();
					// Server values are seconds, so multiplying by 1000 gives the milliseconds
					// getCurrentDateTime takes; "1500000000" becomes 1500000000000. A non-numeric
					// value makes Long.parseLong throw.
					long sjc = Long.parseLong(mReportHistorys.get(i).getValue()) * 1000;
					item.setTitle(Vars.getCurrentDateTime(sjc, "yyyy年MM月份"));
					// Pre-checking the first row matches selectedIdx being reset to 0 by the
					// dialog.
					item.setChecked((i == 0));
					scArrays.add(item);
				}
				showSingleChoiceDlg("请选择要查看的月份", scArrays, R.layout.item_report_choice, MSG_GET_SINGLE_CHOICE_SELECTED);
				break;

			case MSG_GET_SINGLE_CHOICE_SELECTED:
				// Mode "2" is the monthly report, the same value the monthly receive click sends;
				// weekly uses "1" and competitor "3".
				Vars.startActivity(BossMainActivity.this, BossReportActivity.class, new String[] { "createdt", "mode" },
						new String[] { mReportHistorys.get(selectedIdx).getValue(), "2" });
				break;

			/*
			 * 周报
			 */

			case MSG_GET_HISTORY_ZHOU_REPORT_LIST:
				GetZhouReportlist();
				break;
			case MSG_GET_HISTORY_ZHOU_REPORT_LIST_OK:
				ArrayList<SingleChoiceItem> scZhouArrays = new ArrayList<SingleChoiceItem>();
				for (int i = 0; i < mReportHistorys.size(); i++) {
					SingleChoiceItem item = new SingleChoiceItem();
					long sjc = Long.parseLong(mReportHistorys.get(i).getValue()) * 1000;
					// Weekly entries show a full day instead of the month title used above.
					item.setTitle(Vars.getCurrentDateTime(sjc, "yyyy年MM月dd日"));
					item.setChecked((i == 0));
					scZhouArrays.add(item);
				}
				showSingleChoiceDlg("请选择要查看的周报", scZhouArrays, R.layout.item_report_choice,
						MSG_GET_SINGLE_CHOICE_ZHOU_SELECTED);
				break;
			case MSG_GET_SINGLE_CHOICE_ZHOU_SELECTED:
				Vars.startActivity(BossMainActivity.this, BossReportActivity.class, new String[] { "createdt", "mode" },
						new String[] { mReportHistorys.get(selectedIdx).getValue(), "1" });
				break;

			/*
			 * 竞品
			 */
			case MSG_GET_HISTORY_JP_REPORT_LIST:
				GetJpReportlist();
				break;
			case MSG_GET_HISTORY_JP_REPORT_LIST_OK:
				ArrayList<SingleChoiceItem> scJPArrays = new ArrayList<SingleChoiceItem>();

				int index = 0;
				// The index counter pre-checks only the first entry, as the other pickers do.
				for (JPhistory jp : mJPReportHistorys) {
					SingleChoiceItem item = new SingleChoiceItem();
					item.setTitle(jp.getStart() + "至" + jp.getEnd());
					item.setChecked((index == 0));
					scJPArrays.add(item);
					index++;
				}
				showSingleChoiceDlg("请选择要查看的竞品报告", scJPArrays, R.layout.item_report_choice,
						MSG_GET_SINGLE_CHOICE_JP_SELECTED);
				break;

			case MSG_GET_SINGLE_CHOICE_JP_SELECTED:
				JPhistory jp = mJPReportHistorys.get(selectedIdx);
				// The report is opened with getPublishedTime, getStartTime and getEndTime, while
				// the row titles were built from getStart and getEnd.
				Vars.startActivity(BossMainActivity.this, BossReportActivity.class, new String[] { "createdt", "mode",
						"start", "end" },
						new String[] { jp.getPublishedTime(), "3", jp.getStartTime(), jp.getEndTime() });
				break;

			/*
			 * 业务员列表
			 */
			case MSG_GET_SALEMANS:
				GetSalemans();
				break;

			case MSG_GET_SALEMANS_OK:
				ArrayList<SingleChoiceItem> smArrays = new ArrayList<SingleChoiceItem>();
				for (int i = 0; i < mSalemans.size(); i++) {
					SingleChoiceItem item = new SingleChoiceItem();
					item.setTitle(mSalemans.get(i).getValue());
					item.setChecked((i == 0));
					smArrays.add(item);
				}
				showSingleChoiceDlg2("请选择要查看的业务员", smArrays, R.layout.item_user_choice, MSG_SALEMAN_SELECTED);
				break;

			case MSG_SALEMAN_SELECTED:
				// The salesman index comes from the message bundle rather than the selectedIdx
				// field.
				int idx = Integer.parseInt(msg.getData().getString("idx"));
				String userId = mSalemans.get(idx).getKey();
				String userName = mSalemans.get(idx).getValue();
				Vars.startActivity(BossMainActivity.this, BossTrackActivity.class, new String[] { "userid", "username" },
						new String[] { userId, userName });
				break;

			case MSG_GET_CALL_CENTER_NUMBER:
				getCallCenterNumber();
				break;

			case MSG_GET_CALL_CENTER_NUMBER_OK:
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mCallCenterNumber));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;

			case MSG_SEND_MESSAGE:
				Vars.startActivity(BossMainActivity.this, BossSendMessageActivity.class);
				break;

			case MSG_ONECLICK_SECURATY:
				setOneKeySecret();
				break;

			case MSG_ONECLICK_SECURATY_OK:
				// Success is reported by reposting it as a toast message.
				handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "一键保密成功"));
				break;

			case MSG_HIDE_REPORT_PANEL:
				// Mode 1 hides the weekly notice, 2 the monthly one, and every other value, 3 in
				// practice, hides the competitor notice.
				int mode = msg.getData().getInt("mode");
				if (mode == 1) {
					findViewById(R.id.pnl_havezhoubao).setVisibility(View.GONE);
					findViewById(R.id.pnl_zhoubao_nomore).setVisibility(View.VISIBLE);
				} else if (mode == 2) {
					findViewById(R.id.pnl_haveyuebao).setVisibility(View.GONE);
					findViewById(R.id.pnl_yuebao_nomore).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.pnl_havezhongduan).setVisibility(View.GONE);
				}
				break;
			case 999:
				onMeasureTxt(mIncomeTxt);
				onMeasureTxt(mTodaysales);
				onMeasureTxt(mYesterdaySZ);
				onMeasureTxt(mReturnBacks);
				// Runs after makeViewValues, so each counter gets its y position in the window
				// before the scroll view is scrolled.
				mScrollView.sendScroll(1, 0);
				break;
			}

		}
	};

	private void onMeasureTxt(MagicTextView txt) {
		txt.getLocationInWindow(location);
		// location[1] is the y coordinate filled by getLocationInWindow.
		txt.setLocHeight(location[1]);
	}

	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// Height is the full screen height minus the top of the visible frame; a 1920-pixel screen
		// whose visible frame starts at 72 gives 1848.
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}

	/*
	 * 下拉刷新更新
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Footer pulls load nothing and are ended at once.
		mPullToRefreshView.onFooterRefreshComplete();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reruns the whole load chain after 1000 ms; the refresh indicator ends when
		// MSG_Close_Progress arrives.
		handler.sendEmptyMessageDelayed(MSG_GET_BOSS_COUNT, 1000);
	}

	/**
	 * 调货
	 */

	public static boolean isDateSet = false;
	private int mYear;
	private int mMonth;
	private int mDay;

	@SuppressLint("NewApi")
	private void showDiaoHuoDatePicker() {
		// Opens a month-only picker that starts at today and, from Honeycomb on, cannot go past
		// today; setting a date starts BossDiaohuoActivity with "year-MM".
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR); // 获取当前年份
		mMonth = c.get(Calendar.MONTH);// 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		MyDatePickerDialog picker = new MyDatePickerDialog(instance, new MyDatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(boolean isShowDay, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// isDateSet is static, so once one pick has started the screen, later picks start
				// nothing until the flag is cleared.
				if (!isDateSet) {
					isDateSet = true;
					// monthOfYear is zero-based, so 1 is added and single digits get a leading
					// zero: 8 gives "09", 10 gives "11".
					int i = monthOfYear + 1;
					String s;
					s = (i > 9) ? String.valueOf(i) : "0" + i;
					Intent intent = new Intent(instance, BossDiaohuoActivity.class);
					intent.putExtra("date", year + "-" + s);
					startActivity(intent);
				}
			}
		}, mYear, mMonth, mDay);

		picker.setCanceledOnTouchOutside(false);// 设置点击外部不关闭弹窗
		// setMaxDate and setCalendarViewShown are used only on SDK levels where they exist.
		if (AndroidUtil.getCurrentSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			picker.getDatePicker().setMaxDate(c.getTimeInMillis()); // 设置日期控件最大日期为当前时间
			picker.getDatePicker().setCalendarViewShown(false);
		}
		// Hiding the day matches the date string, which carries only year and month.
		picker.setShowDay(false);
		picker.show();
	}
}
