/*
 * Fetches the new-arrival product list off the main thread and shows it in a grid, where tapping
 * an item opens its detail screen. onCreate posts a delayed message, and the handler then starts a
 * worker thread that calls getNewArrivals. Its callbacks never touch views; they post codes back
 * to the handler, which shows or cancels the wait dialog, shows a toast for errors, or binds the
 * adapter. The list and the tapped position are kept in Vars, where XPXQActivity reads them.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.XPTJAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;

public class XPTJActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These final int fields with initializers are compile-time constants, which lets them serve
	 * as case labels in handleMessage, so each code must be distinct.
	 */
	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x0119;
	final int MSG_DisplayMessage = 0x0130;

	final int MSG_GET_NEW_ARRIVALS = 0x0131;

	final int MSG_GET_NEW_ARRIVALS_OK = 0x0132;

	private APIs mApi = null;

	Dialog dlgWaitting = null;

	GridView gvNewArrivals;
	XPTJAdapter xpAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_byrw_xpzs);

		mApi = new APIs();

		gvNewArrivals = (GridView) findViewById(R.id.gv_newgoods_show);

		TextView tvTitle = (TextView) findViewById(R.id.iv_common_title);
		tvTitle.setText("新品推荐");

		// The fetch starts 200 ms later through the handler, not straight from onCreate.
		handler.sendEmptyMessageDelayed(MSG_GET_NEW_ARRIVALS, 200);
	}

	/**
	 * Every key, not only back, is treated as a back click that finishes the activity, and
	 * returning true consumes it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		onClick(findViewById(R.id.iv_common_back));
		return true;
	}

	private void GetNewArrivals() {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);

				mApi.getNewArrivals(new IBasicInterface() {

					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							// The raw cast expects svrMsg to be an ArrayList, and any other type
							// throws ClassCastException.
							Vars.mNewArrivals = (ArrayList) svrMsg;
							handler.sendEmptyMessage(MSG_GET_NEW_ARRIVALS_OK);
						} else {
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "暂无新品推荐信息"));
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						// The dialog is closed on both paths, after a result or after an
						// exception.
						handler.sendEmptyMessage(MSG_Close_Progress);
					}

				});
			};
		}.start();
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

	/**
	 * The handler is created while the activity is constructed, so handleMessage runs on the main
	 * thread and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bb = null;
			String title = "";
			switch (msg.what) {
			case MSG_Open_Progress:
				if (instance != null) {
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer); // 自定义风格的对话框
					dlgWaitting.setContentView(R.layout.dlg_waitting); // 填充内容
					dlgWaitting.show(); // 显示对话框
				}
				break;

			case MSG_Close_Progress:
				if (dlgWaitting != null && instance != null) {
					dlgWaitting.cancel(); // 关闭对话框
				}
				break;

			case MSG_DisplayMessage:
				bb = msg.getData();
				title = bb.getString("msg");
				SDToast.makeText(XPTJActivity.this, title, Toast.LENGTH_SHORT);
				break;
			case MSG_GET_NEW_ARRIVALS:

				GetNewArrivals();
				break;
			case MSG_GET_NEW_ARRIVALS_OK:
				// A new adapter is built from the shared list on each successful fetch.
				xpAdapter = new XPTJAdapter(XPTJActivity.this, Vars.mNewArrivals);
				gvNewArrivals.setAdapter(xpAdapter);
				gvNewArrivals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position is an index into Vars.mNewArrivals, which XPXQActivity uses
						// in onResume to pick the product.
						Vars.mNewArrivalIdx = position;
						Vars.startActivity(XPTJActivity.this, XPXQActivity.class);
					}
				});
				break;
			default:
				break;
			}
		}
	};

}
