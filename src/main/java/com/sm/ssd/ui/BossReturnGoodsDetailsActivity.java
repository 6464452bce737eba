/*
 * Shows the returned products of one return, identified by the id and name extras passed from the
 * return list. onCreate shows the shop name and posts MSG_GET_RETURN_DETAILS after 200 ms. The
 * handler then starts getReturnDetails, whose worker thread calls the API and posts progress,
 * toast and result messages back. The product list reaches the main thread through the mProducts
 * field, which the callback fills before posting MSG_GET_RETURN_DETAILS_OK.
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

import com.sm.adapter.ReturnDetailsAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.Product;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;

public class BossReturnGoodsDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Equals 86,400,000, which fits in an int.
	 */
	final int MILLIS_OF_A_DAY = 24 * 60 * 60 * 1000;

	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x0119;
	final int MSG_DisplayMessage = 0x0130;
	final int MSG_GET_RETURN_DETAILS = 0x0131;
	final int MSG_GET_RETURN_DETAILS_OK = 0x0132;

	private APIs mApi = null;
	Dialog dlgWaitting = null;

	String mReturnId;
	String mShopname;
	ListView lvReturnDetails = null;
	ReturnDetailsAdapter mAdapter;
	ArrayList<Product> mProducts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_return_details);

		mApi = new APIs();
		// Read once here and used for every detail request on this page.
		mReturnId = getIntent().getStringExtra("id");
		mShopname = getIntent().getStringExtra("name");

		((TextView) findViewById(R.id.iv_common_title)).setText("退货详情");
		((TextView) findViewById(R.id.tv_shop_name)).setText(mShopname);
		lvReturnDetails = (ListView) findViewById(R.id.lv_shops_return_details);
		handler.sendEmptyMessageDelayed(MSG_GET_RETURN_DETAILS, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back: {
			finish();
			break;
		}
		default:
			break;
		}
	}

	private void getReturnDetails(final String orderId) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getReturnDetails_Boss(orderId, new IBasicInterface() {

					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							// Assigned before the OK message is sent, so the handler builds the
							// adapter from this result.
							mProducts = (ArrayList<Product>) svrMsg;
							handler.sendEmptyMessage(MSG_GET_RETURN_DETAILS_OK);
						} else
							handler.sendMessage(Vars.nMessage(
									MSG_DisplayMessage, "msg", "暂无退货详情信息"));
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,
								"msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				if (instance != null) {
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
				SDToast.makeText(BossReturnGoodsDetailsActivity.this, toastStr,
						Toast.LENGTH_SHORT);
				break;
			}
			case MSG_GET_RETURN_DETAILS:
				getReturnDetails(mReturnId);
				break;
			case MSG_GET_RETURN_DETAILS_OK:
				// Each successful load builds a new adapter instead of updating the previous one.
				mAdapter = new ReturnDetailsAdapter(
						BossReturnGoodsDetailsActivity.this, mProducts);
				lvReturnDetails.setAdapter(mAdapter);
				break;
			}
		};
	};
}
