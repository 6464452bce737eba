/*
 * Shows a paged list of shops with returns, with pull-to-refresh at both ends, and opens the
 * details page for a tapped entry. Every page request goes through MSG_GET_RETURN to getReturns,
 * which calls the API on a worker thread and posts the result back as MSG_GET_RETURN_OK together
 * with the list it was meant for. onCreate and a header refresh ask for the first page with an
 * empty id. A footer refresh asks for the next page using the last loaded id. The adapter is
 * created on the first page after each reset and only notified after that.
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

import com.sm.adapter.ReturnShopAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.ReturnShop;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.PullToRefreshView;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;

/**
 * 退货详情-列表
 * 
 */
public class BossReturnGoodsActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Equals 86,400,000, which fits in an int.
	 */
	final int MILLIS_OF_A_DAY = 24 * 60 * 60 * 1000;

	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x0119;
	final int MSG_DisplayMessage = 0x0130;
	final int MSG_GET_RETURN = 0x0131;
	final int MSG_GET_RETURN_OK = 0x0132;

	private APIs mApi = null;
	Dialog dlgWaitting = null;
	ListView lvReturn = null;
	ArrayList<ReturnShop> mReturnShops;
	ReturnShopAdapter mAdapter;
	PullToRefreshView mPullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_return);

		mApi = new APIs();
		((TextView) findViewById(R.id.iv_common_title)).setText("退货详情");
		lvReturn = (ListView) findViewById(R.id.lv_shops_return);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mReturnShops = new ArrayList<ReturnShop>();
		// An empty id asks for the first page, posted 200 ms after creation.
		handler.sendMessageDelayed(Vars.nMessage(MSG_GET_RETURN, "id", ""), 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return_details: {
			Class<BossReturnGoodsDetailsActivity> c = BossReturnGoodsDetailsActivity.class;
			// The tag is expected as "id@shopname" and split at the first '@': "15@North" gives id
			// "15" and name "North". A tag without '@' makes substring throw
			// StringIndexOutOfBoundsException.
			String tag = v.getTag().toString();
			String id = tag.substring(0, tag.indexOf("@"));
			String shopname = tag.substring(tag.indexOf("@") + 1);
			Vars.startActivity(this, c, new String[] { "id", "name" },
					new String[] { id, shopname });
			break;
		}
		case R.id.iv_common_back: {
			finish();
			break;
		}
		default:
			break;
		}
	}

	private void getReturns(final String orderId) {
		// The list this page is for; a header refresh may replace it before the page arrives.
		final ArrayList<ReturnShop> shops = mReturnShops;
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getReturnShops_Boss(orderId, new IBasicInterface() {

					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							// On success svrMsg is a ReturnShop list, appended on the UI thread
							// with the list it was asked for. An empty page adds nothing but still
							// refreshes the list.
							handler.obtainMessage(MSG_GET_RETURN_OK,
									new Object[] { shops, svrMsg }).sendToTarget();
						}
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

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// The pull indicator is cleared at once, before the next page arrives. With an empty list
		// no request is made and the footer pull does nothing.
		mPullToRefreshView.onFooterRefreshComplete();
		if (mReturnShops != null && mReturnShops.size() > 0) {
			// The id of the last loaded item is sent as the id of the next request.
			String id = mReturnShops.get(mReturnShops.size() - 1).getId();
			handler.sendMessage(Vars.nMessage(MSG_GET_RETURN, "id", id));
		}
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		mPullToRefreshView.onHeaderRefreshComplete();
		// Dropping the adapter makes the next accepted page build a fresh one. Replacing the list
		// object makes pages still in flight fail the identity check in MSG_GET_RETURN_OK.
		mAdapter = null;
		lvReturn.setAdapter(null);
		mReturnShops = new ArrayList<ReturnShop>();
		handler.sendMessage(Vars.nMessage(MSG_GET_RETURN, "id", ""));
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
				SDToast.makeText(BossReturnGoodsActivity.this, toastStr,
						Toast.LENGTH_SHORT);
				break;
			}
			case MSG_GET_RETURN:
				String return_id = msg.getData().getString("id");
				getReturns(return_id);
				break;
			case MSG_GET_RETURN_OK:
				// A page asked for before a header refresh belongs to the old list: dropped.
				Object[] page = (Object[]) msg.obj;
				if (page[0] != mReturnShops)
					break;
				mReturnShops.addAll((ArrayList<ReturnShop>) page[1]);
				// The first page after a reset binds a new adapter to the current list; later
				// pages only call notifyDataSetChanged.
				if (mAdapter == null) {
					mAdapter = new ReturnShopAdapter(
							BossReturnGoodsActivity.this, mReturnShops);
					lvReturn.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
}
