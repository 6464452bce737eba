/*
 * A blacklist screen that lists the entries already held in the static Vars.mBlackList; it makes
 * no network request of its own. onCreate finds the ListView and posts MSG_MAKE_ADAPTER. The
 * handler then builds the adapter on the main thread after onCreate returns. The handler also
 * accepts progress and toast messages, using the same codes as the other task screens.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.ShopBlacklistAdapter;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

public class BossBlacklistActivity extends BaseActivity implements OnClickListener{

	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x119;
	final int MSG_DisplayMessage = 0x130;
	final int MSG_MAKE_ADAPTER = 0x131;
	
	Dialog dlgWaitting = null;
	ShopBlacklistAdapter shopAdapter = null;
	ListView lvSliderdownShops = null;
	private Handler handler =  new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				SDToast.makeText(BossBlacklistActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;
			case MSG_Open_Progress:
				if(instance != null){
					// The dialog is kept in dlgWaitting so that a later close message can cancel
					// it.
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				if(dlgWaitting != null && instance != null){
					dlgWaitting.cancel();
				}
				break;
			case MSG_MAKE_ADAPTER:
				// The adapter is built over whatever Vars.mBlackList holds when this message runs.
				// The ListView must already be looked up in onCreate.
				shopAdapter = new ShopBlacklistAdapter(BossBlacklistActivity.this, Vars.mBlackList);
				lvSliderdownShops.setAdapter(shopAdapter);
				break;
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_blacklist);
		((TextView)findViewById(R.id.iv_common_title)).setText("黑名单列表");
		
		lvSliderdownShops = (ListView) findViewById(R.id.lv_blacklist);

		// The adapter is built through the handler, so it is attached after onCreate returns
		// rather than during it.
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
	
	
}
