/*
 * Shows a pull-to-refresh list of MaoLi profit records for the boss role and loads it page by page
 * using a page counter. Every load reaches the main-thread handler as MSG_GET_MAOLI, which starts
 * a worker thread that calls getMaoli_Boss with the current page number as text. The callbacks
 * only post messages back to the handler, so list, adapter, dialog and toast updates run on the
 * main thread. Pull-down resets the counter to 1 and the list, and a page-1 result replaces the
 * list. Pull-up increases the counter, and its result is appended.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sm.adapter.MaoLiAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.MaoLi;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;

public class BossMaoLiActivity extends BaseActivity implements View.OnClickListener {
	final int MILLIS_OF_A_DAY = 3600 * 24 * 1000;

	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	final int MSG_GET_MAOLI = 305;
	final int MSG_GET_MAOLI_OK = 306;

	private APIs mApi = null;
	Dialog dlgWaitting = null;
	PullToRefreshListView lvMaoli = null;
	MaoLiAdapter mAdapter;
	ArrayList<MaoLi> mMaoli;
	/**
	 * This is the page requested by the next fetch. It starts at 1, goes back to 1 on pull-down
	 * and goes up by one on each pull-up that has records loaded.
	 */
	int page = 1;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			String toastStr = null;

			switch (msg.what) {
			case MSG_DisplayMessage:
				bundle = msg.getData();
				toastStr = bundle.getString("msg");
				SDToast.makeText(BossMaoLiActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;

			case MSG_Close_Progress:
				lvMaoli.onRefreshComplete();
				// Besides cancelling the dialog, this ends the pull-to-refresh animation started
				// by either pull direction.
				if (dlgWaitting != null && instance != null) {
					dlgWaitting.cancel();
				}
				break;

			case MSG_Open_Progress:
				if (instance != null) {
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;

			case MSG_GET_MAOLI:
				bundle = msg.getData();
				bundle.getString("id");
				// The fetch reads the page field instead of a message value, so the page must be
				// updated before this message is sent.
				getMaoLi();
				break;

			case MSG_GET_MAOLI_OK:
				// The page is added here, on the main thread, together with the notify below; the
				// first page replaces the current list.
				if(page == 1)
					mMaoli.clear();
				// Example: after two pull-ups page is 3, so the rows for page "3" are added after
				// the ones already loaded.
				mMaoli.addAll((ArrayList<MaoLi>)msg.obj);
				// The adapter is null on the first result and after a pull-down, so a new one is
				// bound to the list view; otherwise it is told to redraw.
				if (mAdapter == null) {
					mAdapter = new MaoLiAdapter(BossMaoLiActivity.this, mMaoli, R.layout.item_maoli);
					lvMaoli.setAdapter(mAdapter);
				} else
					mAdapter.notifyDataSetChanged();
				break;	
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_maoli);

		mApi = new APIs();

		TextView tv = (TextView) findViewById(R.id.iv_common_title);
		tv.setText("毛利明细");
		lvMaoli = (PullToRefreshListView) findViewById(R.id.lv_maoli);
		lvMaoli.setMode(PullToRefreshBase.Mode.BOTH);
		lvMaoli.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				mAdapter = null;
				// The new empty list, together with the null adapter, makes the next result build
				// a fresh adapter over it.
				mMaoli = new ArrayList<MaoLi>();
				handler.sendMessage(Vars.nMessage(MSG_GET_MAOLI, "id", ""));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (mMaoli != null && !mMaoli.isEmpty()) {
					// The counter advances before the request is queued, so getMaoLi reads the
					// next page number. The id sent with the message is not used by that fetch.
					page += 1;
					String id = mMaoli.get(mMaoli.size() - 1).getId();
					handler.sendMessage(Vars.nMessage(MSG_GET_MAOLI, "id", id));
				} else {
					// With no records loaded, nothing is fetched, and the pull only ends the
					// refresh animation.
					handler.sendEmptyMessage(MSG_Close_Progress);
				}
			}

		});

		// Created before the first load because MSG_GET_MAOLI_OK clears and appends without a null
		// check.
		mMaoli = new ArrayList<MaoLi>();
		handler.sendEmptyMessage(MSG_Open_Progress);
		handler.sendEmptyMessageDelayed(MSG_GET_MAOLI, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;

		default:
			break;
		}

	}

	private void getMaoLi() {
		new Thread() {
			public void run() {
				// String concatenation turns the int page into its decimal text, for example 2
				// becomes "2".
				mApi.getMaoli_Boss("" + page, new IBasicInterface() {

					@Override
					public void onRequestFinish(int result, Object resObj) {
						if (result == APIAnalysis.RESULT_OK) {
							// resObj becomes msg.obj. A result other than RESULT_OK posts nothing
							// and keeps the current list, but page stays at its new value.
							handler.sendMessage(handler.obtainMessage(MSG_GET_MAOLI_OK, resObj));
						}
					}

					@Override
					public void onRequestException(Exception e) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", e.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}

				});

			}
		}.start();

	}

}
