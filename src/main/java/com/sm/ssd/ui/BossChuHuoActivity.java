/*
 * Shows a pull-to-refresh list of MaoLi records for the boss role and loads more by passing the id
 * of the last loaded record. Every load request reaches the main-thread handler as MSG_GET_MAOLI,
 * which starts a worker thread that calls getMaoli_Boss. That call's callbacks only post messages
 * back to the same handler, so list, adapter, dialog and toast changes all happen on the main
 * thread. Pull-down drops the adapter and list so the next result builds both again, while pull-up
 * appends to them.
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

public class BossChuHuoActivity extends BaseActivity implements View.OnClickListener {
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

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			String toastStr = null;

			switch (msg.what) {
			case MSG_DisplayMessage:
				bundle = msg.getData();
				toastStr = bundle.getString("msg");
				SDToast.makeText(BossChuHuoActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;

			case MSG_Close_Progress:
				lvMaoli.onRefreshComplete();
				// Closing also ends the pull-to-refresh animation, so a pull that fetches nothing
				// still returns the list to its idle state.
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
				// The first load is an empty delayed message with no bundle data, so the id read
				// here is null. Later loads carry "" from a pull-down or the last record's id from
				// a pull-up.
				String id = bundle.getString("id");
				getMaoLi(id);
				break;

			case MSG_GET_MAOLI_OK:
				// The batch is added here, on the main thread, together with the notify below.
				if(((ArrayList<MaoLi>)msg.obj).size() > 0) {
					// The list is first created here, because onCreate does not create it. An
					// empty batch leaves the list as it is but still reaches the adapter step
					// below.
					if(mMaoli == null){
						mMaoli = new ArrayList<MaoLi>();
					}
					mMaoli.addAll((ArrayList<MaoLi>)msg.obj);
				}
				// The adapter is null on the first result and after every pull-down, so a new
				// adapter over mMaoli is bound to the view; otherwise the existing one is told to
				// redraw.
				if (mAdapter == null) {
					mAdapter = new MaoLiAdapter(BossChuHuoActivity.this, mMaoli, R.layout.item_chuhuo);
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
		setContentView(R.layout.activity_boss_chuhuo);

		mApi = new APIs();

		TextView tv = (TextView) findViewById(R.id.iv_common_title);
		tv.setText("出货明细");
		lvMaoli = (PullToRefreshListView) findViewById(R.id.lv_maoli);
		lvMaoli.setMode(PullToRefreshBase.Mode.BOTH);
		lvMaoli.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Clearing the adapter makes the next MSG_GET_MAOLI_OK bind a fresh adapter over
				// this new empty list.
				mAdapter = null;
				mMaoli = new ArrayList<MaoLi>();
				handler.sendMessage(Vars.nMessage(MSG_GET_MAOLI, "id", ""));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The last record's id is the paging key; with nothing loaded there is no key, so
				// the pull just closes the refresh.
				if (mMaoli != null && !mMaoli.isEmpty()) {
					String id = mMaoli.get(mMaoli.size() - 1).getId();
					handler.sendMessage(Vars.nMessage(MSG_GET_MAOLI, "id", id));
				} else {
					handler.sendEmptyMessage(MSG_Close_Progress);
				}
			}

		});

		// The dialog shows at once and the first load starts 1000 ms later; MSG_Close_Progress,
		// sent from onRequestFinally, dismisses it.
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

	private void getMaoLi(final String orderId) {
		new Thread() {
			public void run() {
				mApi.getMaoli_Boss(orderId, new IBasicInterface() {

					@Override
					public void onRequestFinish(int result, Object resObj) {
						if (result == APIAnalysis.RESULT_OK) {
							// obtainMessage stores resObj in msg.obj, which MSG_GET_MAOLI_OK casts
							// to ArrayList<MaoLi>. A result other than RESULT_OK posts nothing, so
							// the list stays unchanged.
							handler.sendMessage(handler.obtainMessage(MSG_GET_MAOLI_OK, resObj));
						}
					}

					@Override
					public void onRequestException(Exception e) {
						// The exception text is passed through the bundle key "msg", which
						// MSG_DisplayMessage reads back to show a toast.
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
