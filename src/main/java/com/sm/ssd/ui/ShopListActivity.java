/*
 * Lists shops and starts a task for the one the user picks. The list shown is the static list
 * object held by ZRQY2Activity, not a copy, so its contents are whatever was last stored there.
 * Choosing a row puts the shop and fresh task and timing objects into the static Vars fields
 * before BDRWActivity opens. The back view, the map view and the back key all close the screen.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.ShopRecommendAdapter;
import com.sm.bean.Shop;
import com.sm.bean.Taskstate;
import com.sm.bean.TimeParts;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;

public class ShopListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int.
	 */
	final int MILLIS_OF_A_DAY = 1000 * 60 * 60 * 24;	//天对应的毫秒数
	final int 	MSG_Open_Progress = 0x1181,
				MSG_Close_Progress = 0x119,
				MSG_DisplayMessage = 0x130;
	
	Dialog dlgWaitting = null;
	ListView lvShops = null;
	ShopRecommendAdapter mAdapter;
	ArrayList<Shop> mShops;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_boss_shoplist);
		TextView tvTitle = (TextView) findViewById(R.id.iv_common_title);
		tvTitle.setText("店铺列表");
		lvShops = (ListView) findViewById(R.id.lv_shops);
		lvShops.setOnItemClickListener(this);
		
		mShops = ZRQY2Activity.mSortShops;
		mAdapter = new ShopRecommendAdapter(this, mShops);
		lvShops.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
		case R.id.iv_map:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen, and the event is consumed by returning true; other
		// keys keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		onClick(findViewById(R.id.iv_common_back));
		
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The shop, a new task state and a new time record with the current time as its start are
		// all set before the launch, so they are in place when BDRWActivity is started.
		Vars.mThisShop = mShops.get(position);
		Vars.mTasksate = new Taskstate();
		Vars.mTrackTimes = new TimeParts();
		Vars.mTrackTimes.setStartTime(System.currentTimeMillis());
		Vars.startActivity(this, BDRWActivity.class);
	}

	/**
	 * Created while the activity is being constructed, so it handles messages on the main thread.
	 * Open shows a waiting dialog, close cancels it, and display shows the string stored under
	 * "msg" in the message's bundle.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String toastStr;
			
			switch (msg.what) {
			case MSG_Open_Progress:
				if (instance != null) {
					// Each open builds a new dialog and overwrites dlgWaitting, so a later close
					// cancels only the most recent one.
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;

			case MSG_Close_Progress:
				if (dlgWaitting != null
						&& instance != null) {
					dlgWaitting.cancel();
				}
				break;
				
			case MSG_DisplayMessage:
				toastStr = msg.getData().getString("msg");
				SDToast.makeText(ShopListActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;
			}
		}
	};
}
