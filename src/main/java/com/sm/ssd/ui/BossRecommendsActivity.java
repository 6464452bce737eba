/*
 * Shows the recommended shops held in Vars.mRecommendShops and, as soon as they are bound to the
 * list, sends all of them to the server as accepted. Control runs through the handler: onCreate
 * posts MSG_MAKE_ADAPTER, which binds the adapter and posts MSG_RECOMMAND_ACCEPT, which starts
 * shopAccept on a worker thread. The worker and its API callbacks touch no views. They post
 * progress, toast and success messages back to the same handler. Leaving through any key, the back
 * icon or the map icon returns RESULT_OK.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.ShopRecommendAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.Shop;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;

/**
 * 系统推荐的店铺
 * 
 */
public class BossRecommendsActivity extends BaseActivity implements
		View.OnClickListener {

	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x0119;
	final int MSG_DisplayMessage = 0x0130;
	final int MSG_MAKE_ADAPTER = 0x0131;
	final int MSG_RECOMMAND_ACCEPT = 0x0132;
	final int MSG_RECOMMAND_ACCEPT_OK = 0x0133;

	Dialog dlgWaitting = null;

	private APIs mApi = null;
	ShopRecommendAdapter shopAdapter = null;
	ListView lvRecommendShops = null;
	/**
	 * Set only when the server answers the accept request with RESULT_OK; stays false after a
	 * failed or thrown request.
	 */
	boolean mAccepted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_tuijian);

		mApi = new APIs();
		((TextView) findViewById(R.id.iv_common_title)).setText("系统推荐店铺列表");
		lvRecommendShops = (ListView) findViewById(R.id.lv_shops_tuijian);
		handler.sendEmptyMessage(MSG_MAKE_ADAPTER);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not just Back, goes to the back-icon branch and is consumed by returning
		// true.
		onClick(findViewById(R.id.iv_common_back));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			setResult(RESULT_OK);
			finish();
			break;
		// The map icon behaves exactly like the back icon.
		case R.id.iv_map: {
			onClick(findViewById(R.id.iv_common_back));
			break;
		}

		default:
			break;
		}
	}

	private void shopAccept(final ArrayList<Shop> recommandShops) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				// Builds a comma-joined id list: ids 3 and 7 give "3,7," and the trailing comma is
				// then removed, leaving "3,7". An empty list sends an empty string.
				StringBuilder sbShop = new StringBuilder();
				for (int i = 0; i < recommandShops.size(); i++) {
					sbShop.append(recommandShops.get(i).getId() + ",");
				}
				if (sbShop.length() > 0)
					sbShop.deleteCharAt(sbShop.length() - 1);

				mApi.accpeteRecommandShops_Boss(sbShop.toString(),
						new IBasicInterface() {

							@Override
							public void onRequestFinish(int resultCode,
									Object svrMsg) {
								// A non-OK result posts no message, so the only visible effect is
								// the progress dialog closing.
								if (resultCode == APIAnalysis.RESULT_OK)
									handler.sendEmptyMessage(MSG_RECOMMAND_ACCEPT_OK);
							}

							@Override
							public void onRequestException(Exception exception) {
								handler.sendMessage(Vars.nMessage(
										MSG_DisplayMessage, "msg",
										exception.toString()));
							}

							@Override
							public void onRequestFinally() {
								handler.sendEmptyMessage(MSG_Close_Progress);
							}
						});
			}
		}.start();
	}

	/**
	 * Created as a field on the main thread, so every case below runs there and may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				if (instance != null) {
					// A new dialog is made on each open; close cancels only the one most recently
					// stored.
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null && instance != null)
					dlgWaitting.cancel();
				break;
			case MSG_DisplayMessage: {
				String toastStr = msg.getData().getString("msg");
				SDToast.makeText(BossRecommendsActivity.this, toastStr,
						Toast.LENGTH_SHORT);
				break;
			}
			case MSG_MAKE_ADAPTER:
				shopAdapter = new ShopRecommendAdapter(
						BossRecommendsActivity.this, Vars.mRecommendShops);
				lvRecommendShops.setAdapter(shopAdapter);
				// Acceptance is sent for the same list the adapter shows, straight after binding.
				handler.sendEmptyMessage(MSG_RECOMMAND_ACCEPT);
				break;
			case MSG_RECOMMAND_ACCEPT:
				shopAccept(Vars.mRecommendShops);
				break;
			case MSG_RECOMMAND_ACCEPT_OK:
				mAccepted = true;
				break;
			}
		};
	};
}
