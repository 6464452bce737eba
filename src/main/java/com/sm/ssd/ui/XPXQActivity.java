/*
 * Shows one product from the shared new-arrival list: its name as the title, a photo stepped
 * through with previous and next buttons, and its HTML profile in a WebView. onResume takes the
 * product from Vars.mNewArrivals at Vars.mNewArrivalIdx, sets the title and posts MSG_MAKE_VIEWS,
 * so the handler fills the photo and the WebView. imageIdx holds which photo URL is shown between
 * clicks.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.sm.bean.Product;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

public class XPXQActivity extends BaseActivity implements View.OnClickListener {

	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x0119;
	final int MSG_DisplayMessage = 0x0130;

	final int MSG_MAKE_VIEWS = 0x0131;

	Dialog dlgWaitting = null;
	Product mProduct = null;

	BitmapUtils bitmapUtils;

	/**
	 * Index into getPhotoUrls of the photo now shown; 0 matches the first photo that
	 * makeViewValues loads.
	 */
	int imageIdx = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_byrw_goods_details);
		bitmapUtils = new BitmapUtils(this);

	}

	@Override
	protected void onResume() {
		// This runs on every resume and needs Vars to still hold the list and index set by
		// XPTJActivity.
		mProduct = Vars.mNewArrivals.get(Vars.mNewArrivalIdx);
		TextView tvTitle = (TextView) findViewById(R.id.iv_common_title);
		tvTitle.setText(mProduct.getName());
		handler.sendEmptyMessage(MSG_MAKE_VIEWS);
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		onClick(findViewById(R.id.iv_common_back));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The lower bound stops at the first photo, so with imageIdx at 1 a click moves to 0 and a
		// further click does nothing.
		case R.id.iv_pre:
			if (imageIdx > 0) {
				imageIdx--;
				imageIdx = changeImage(mProduct, imageIdx);
			}
			break;
		case R.id.iv_next:
			if (mProduct.getPhotoUrls() != null) {
				// With 3 URLs, next moves 0→1→2 and then stops, because 2 < 2 is false.
				if (imageIdx < mProduct.getPhotoUrls().size() - 1) {
					imageIdx++;
					imageIdx = changeImage(mProduct, imageIdx);
				}
			}
			break;
		case R.id.iv_common_back:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void makeViewValues(Product p) {

		ImageView iv = (ImageView) findViewById(R.id.iv_photo);
		// The placeholder is set first, then display loads the first URL into the same view.
		iv.setImageResource(R.drawable.xz_pic);
		if (p.getPhotoUrls() != null) {
			bitmapUtils.display(iv, p.getPhotoUrls().get(0));
		}

		WebView webview = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled so that scripts inside the profile HTML can run.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// Given as it is, not URL-encoded, so "%" and "#" in the profile stay as written.
		webview.loadDataWithBaseURL(null, p.getProfile(), "text/html", "UTF-8", null);
	}

	/**
	 * Returns idx unchanged, so the caller's assignment keeps imageIdx the same, and onClick's
	 * bounds checks keep idx inside the URL list.
	 */
	private int changeImage(Product p, int idx) {
		ImageView iv = (ImageView) findViewById(R.id.iv_photo);
		bitmapUtils.display(iv, p.getPhotoUrls().get(idx));
		return idx;

	}

	/**
	 * MSG_MAKE_VIEWS is posted from onResume, so the views are filled only after onResume has
	 * returned and the message is handled on the main thread.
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
				SDToast.makeText(XPXQActivity.this, title, Toast.LENGTH_SHORT);
				break;

			case MSG_MAKE_VIEWS:

				makeViewValues(mProduct);
				break;
			default:
				break;
			}
		}
	};

}
