/*
 * Shows one server-side report page in a WebView and picks the report kind from the mode extra: 1
 * weekly, 2 monthly, anything else the competitor report with a start and end range. onCreate sets
 * a title formatted from the createdt timestamp and posts MSG_LOOKUP_REPORT after 200 ms. The
 * handler then builds the report URL for the same mode and loads it. Back navigation walks the
 * WebView history before closing the page.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

public class BossReportActivity extends BaseActivity implements View.OnClickListener {

	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x0119;
	final int MSG_DisplayMessage = 0x0130;
	final int MSG_LOOKUP_REPORT = 0x0131;
	Dialog dlgWaitting = null;

	WebView mWebBrowser;
	String mCreateDT;
	/**
	 * <方式><br>
	 * 0/竞品-1/周报-2/月报
	 */
	int mMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_report);
		initWebView();
		mCreateDT = getIntent().getStringExtra("createdt");
		String sMode = getIntent().getStringExtra("mode");
		// Both extras must be numeric. A missing or non-numeric mode or createdt throws
		// NumberFormatException here, out of onCreate.
		mMode = Integer.parseInt(sMode);
		// createdt is in seconds and the title formatter is given milliseconds, so "86400" becomes
		// 86,400,000.
		long dt = Long.parseLong(mCreateDT) * 1000;
		if (mMode == 1) {
			((TextView) findViewById(R.id.iv_common_title)).setText(Vars
					.getCurrentDateTime(dt, "yyyy年MM月dd日周报"));
			handler.sendMessageDelayed(
					Vars.nMessage(MSG_LOOKUP_REPORT, "createdt", mCreateDT),
					200);
		} else if (mMode == 2) {
			((TextView) findViewById(R.id.iv_common_title)).setText(Vars
					.getCurrentDateTime(dt, "yyyy年MM月份月报"));
			handler.sendMessageDelayed(
					Vars.nMessage(MSG_LOOKUP_REPORT, "createdt", mCreateDT),
					200);
		} else {
			((TextView) findViewById(R.id.iv_common_title)).setText(Vars
					.getCurrentDateTime(dt, "yyyy年MM月dd日竞品报告"));
			String start = getIntent().getStringExtra("start");
			String end = getIntent().getStringExtra("end");
			// Only this mode puts start and end into the message. The handler reads them back
			// under these same keys.
			handler.sendMessageDelayed(Vars.nMessage(MSG_LOOKUP_REPORT,
					new String[] { "createdt", "start", "end" }, new String[] {
							mCreateDT, start, end }), 200);
		}
	}

	private void initWebView() {
		mWebBrowser = (WebView) findViewById(R.id.webview);
		mWebBrowser.getSettings().setJavaScriptEnabled(true);
		mWebBrowser.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebBrowser.getSettings().setSupportZoom(false);
		mWebBrowser.getSettings().setBuiltInZoomControls(true);
		mWebBrowser.getSettings().setUseWideViewPort(true);

		mWebBrowser.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link is loaded inside this WebView, and returning true marks the URL as
				// handled here.
				mWebBrowser.loadUrl(url);
				return true;
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back icon and the hardware Back button follow the same rule: step back through pages
		// opened from links, and finish only when there is no history.
		case R.id.iv_common_back: {
			if (mWebBrowser.canGoBack())
				mWebBrowser.goBack();
			else
				finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebBrowser.canGoBack())
			mWebBrowser.goBack();
		else
			finish();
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
				SDToast.makeText(BossReportActivity.this, toastStr,
						Toast.LENGTH_SHORT);
				break;
			}
			case MSG_LOOKUP_REPORT:
				String dt = msg.getData().getString("createdt");
				String url;
				// The URL carries the raw createdt seconds string, not the millisecond value used
				// for the title. Start and end are appended as received, without encoding.
				if (mMode == 1) {
					url = Vars.getBaseUrl(Vars.URL_BASE)
							+ "sj_yb/w_baobiao.php?publishedtime=" + dt;
				} else if (mMode == 2) {
					url = Vars.getBaseUrl(Vars.URL_BASE)
							+ "sj_yb/baobiao.php?publishedtime=" + dt;
				} else {
					url = Vars.getBaseUrl(Vars.URL_BASE)
							+ "sj_yb/jpsj.php?publishedtime=" + dt + "&start="
							+ msg.getData().getString("start") + "&end="
							+ msg.getData().getString("end");
				}
				mWebBrowser.loadUrl(url);
				break;
			}
		};
	};
}
