/*
 * Shows the details of one message: title, time, recipient line and body, read from the static
 * Vars.mShortMsg. onCreate posts MSG_MARK_MESSAGE with a 200 ms delay, and the handler then fills
 * the views on the main thread. The message must already be stored in Vars.mShortMsg before this
 * screen opens.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.api.APIs;
import com.sm.bean.ShortMessage;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

public class BossMessageDetailsActivity extends BaseActivity implements View.OnClickListener {
	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	final int MSG_MARK_MESSAGE = 305;

	private APIs mApi = null;
	Dialog dlgWaitting = null;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			String toastStr = null;

			switch (msg.what) {
			case MSG_DisplayMessage:
				bundle = msg.getData();
				toastStr = bundle.getString("msg");
				SDToast.makeText(BossMessageDetailsActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;

			case MSG_Close_Progress:
				// This screen has no list, so closing only cancels the dialog if one was opened.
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

			case MSG_MARK_MESSAGE:
				// The message is read from Vars.mShortMsg when this runs, not when onCreate runs,
				// so a value stored during the 200 ms delay is the one shown.
				makeViewValues(Vars.mShortMsg);
				break;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_message_details);

		mApi = new APIs();

		TextView tv = (TextView) findViewById(R.id.iv_common_title);
		tv.setText("信息详情");

		// The fields are filled 200 ms after creation through the handler instead of directly from
		// onCreate.
		handler.sendEmptyMessageDelayed(MSG_MARK_MESSAGE, 200);
	}

	/**
	 * Each getter is called directly, so a null message would throw here. Time and recipient get
	 * fixed label prefixes, while title and content are shown as they are.
	 */
	private void makeViewValues(ShortMessage message) {
		((TextView) findViewById(R.id.tv_title)).setText(message.getTitle());
		((TextView) findViewById(R.id.tv_datetime)).setText("时间：" + message.getDatetime());
		((TextView) findViewById(R.id.tv_user_name)).setText("发送给：" + message.getSender());
		((TextView) findViewById(R.id.tv_content)).setText(message.getContent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			// The back icon only closes this screen, because there is no page history to unwind
			// here.
			finish();
			break;

		default:
			break;
		}
	}

}
