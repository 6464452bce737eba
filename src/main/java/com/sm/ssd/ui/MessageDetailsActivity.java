/*
 * Shows one short message in full after fetching it from the server. Each onResume posts a request
 * 200 ms later, and the handler then calls MarkMessage with the current user and the message held
 * in Vars.mShortMsg. MarkMessage runs the API call on a worker thread and opens a waiting dialog
 * before the request. The callback stores the result in sMessage and posts back to the handler, so
 * the views are filled on the main thread. The finally callback closes the dialog.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.ShortMessage;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;

/**
 * 信息详情
 * 
 */
public class MessageDetailsActivity extends BaseActivity implements View.OnClickListener {

	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	final int MSG_MARK_MESSAGE = 305;
	final int MSG_MARK_MESSAGE_OK = 306;
	private APIs mApi = null;
	Dialog dlgWaitting = null;
	ShortMessage sMessage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_details);
		mApi = new APIs();
		((TextView) findViewById(R.id.iv_common_title))
				.setText("信息详情");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so returning to this screen fetches the message again.
		handler.sendEmptyMessageDelayed(MSG_MARK_MESSAGE, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, is routed to the back button's click handler and consumed.
		MessageDetailsActivity.this.onClick(findViewById(R.id.iv_common_back));
		return true;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_Open_Progress:
					if (instance != null) {
						// The dialog is built only when instance is non-null.
						dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
						dlgWaitting.setContentView(R.layout.dlg_waitting);
						dlgWaitting.show();
					}
					break;
				case MSG_Close_Progress:
					if (dlgWaitting != null && instance != null) {
						dlgWaitting.cancel();
					}
					break;
				case MSG_DisplayMessage:
					String toastStr = msg.getData().getString("msg");
					SDToast.makeText(MessageDetailsActivity.this, toastStr, Toast.LENGTH_SHORT);
					break;
				case MSG_MARK_MESSAGE:
					// Vars.mShortMsg must be set before this screen starts; the list screen sets
					// it when an item is tapped.
					MarkMessage(SSDApplication.mUSER.getId(), Vars.mShortMsg.getId());
					break;
				case MSG_MARK_MESSAGE_OK:
					makeViewValues(sMessage);
					break;
			}
		}
	};

	private void makeViewValues(ShortMessage message) {
		((TextView) findViewById(R.id.tv_title)).setText(message.getTitle());
		((TextView) findViewById(R.id.tv_datetime)).setText("时间："+message.getDatetime());
		((TextView) findViewById(R.id.tv_user_name)).setText("发件人："+message.getUserName());
		((TextView) findViewById(R.id.tv_content)).setText(message.getContent());
	}

	private void MarkMessage(final String userid, final String msgid) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getMesageDetails(userid, msgid,
						new IBasicInterface() {
							@Override
							public void onRequestFinish(int resultCode, Object svrMsg) {
								if (resultCode == APIAnalysis.RESULT_OK) {
									// The message is stored before the OK message is posted, so
									// the main thread reads the new value when it fills the views.
									sMessage = (ShortMessage) svrMsg;
									handler.sendEmptyMessage(MSG_MARK_MESSAGE_OK);
								} else {
									String info = "无法获取短消息详情!";
									handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", info));
								}
							}

							@Override
							public void onRequestException(Exception exception) {
								// The exception's own text is what the toast shows.
								handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg",
										exception.toString()));
							}

							@Override
							public void onRequestFinally() {
								// Closes the waiting dialog that was opened just before the
								// request.
								handler.sendEmptyMessage(MSG_Close_Progress);
							}

						});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_common_back:
				MessageDetailsActivity.this.finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		MessageDetailsActivity.this.finish();
	}
}
