/*
 * Lists the shops whose turnover fell twice in a row. The rows come from Vars.mSliderShops, a list
 * held elsewhere and read when the adapter is built. onCreate only posts MSG_MAKE_ADAPTER, and the
 * handler builds the adapter when that message runs on the main loop. The same handler also opens
 * and closes a waiting dialog and shows toasts for its other message codes.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.ShopSliderdownAdapter;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

/**
 * 
 * 老板端 连续两次交易额下滑店铺
 * 
 */
public class BossSliderdownActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes that the handler switches on.
	 */
	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	final int MSG_MAKE_ADAPTER = 305;

	Dialog dlgWaitting = null;
	ShopSliderdownAdapter shopAdapter = null;
	ListView lvSliderdownShops = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_down);

		((TextView) findViewById(R.id.iv_common_title)).setText("连续两次交易额下滑店铺");
		lvSliderdownShops = (ListView) findViewById(R.id.lv_shops_down);
		// Posting defers building the adapter until onCreate has returned.
		handler.sendEmptyMessage(MSG_MAKE_ADAPTER);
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				if (instance != null) {
					dlgWaitting = new Dialog(instance,
							R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			case MSG_DisplayMessage:
				// The toast text travels in the message's data bundle under the key "msg".
				String toastStr = msg.getData().getString("msg");
				SDToast.makeText(BossSliderdownActivity.this, toastStr,
						Toast.LENGTH_SHORT);
				break;
			case MSG_Close_Progress:// 281
				// Cancels only if a dialog was opened and the activity instance still exists.
				if (dlgWaitting != null && instance != null)
					dlgWaitting.cancel();
				break;
			case MSG_MAKE_ADAPTER:
				// 把下滑店铺加载到列表
				shopAdapter = new ShopSliderdownAdapter(BossSliderdownActivity.this,
						Vars.mSliderShops);
				lvSliderdownShops.setAdapter(shopAdapter);
				break;
			default:
				break;
			}
		}
	};

}
