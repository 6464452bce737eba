/*
 * Shows a server-rendered transfer statistics page in a WebView for the date passed in the "date"
 * intent extra. Links open inside the same WebView, and both the title back icon and the system
 * back button step back through its history before they close the screen.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

public class BossDiaohuoActivity extends BaseActivity implements View.OnClickListener {
	WebView mWebBrowser;
	Dialog dlgWaitting = null;
	TextView iv_common_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_diaohuo);
		
		// Each time this screen is created, the static flag on BossMainActivity is reset to false.
		BossMainActivity.isDateSet = false;

		iv_common_title = (TextView) findViewById(R.id.iv_common_title);
		iv_common_title.setText("调货统计");

		initWebView();
		// The date extra is added as the publishedtime query value exactly as received, with no
		// encoding.
		mWebBrowser.loadUrl(Vars.getBaseUrl(Vars.URL_BASE) + "sj_yb/returngoods_type.php?publishedtime="
				+ this.getIntent().getStringExtra("date"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebBrowser = (WebView) findViewById(R.id.webview);
		mWebBrowser.getSettings().setJavaScriptEnabled(true);
		mWebBrowser.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebBrowser.getSettings().setSupportZoom(false);
		mWebBrowser.getSettings().setBuiltInZoomControls(true);
		mWebBrowser.getSettings().setUseWideViewPort(true);

		mWebBrowser.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps every followed link in this WebView
			// and its back history.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mWebBrowser.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			// This matches onBackPressed, so both back paths unwind the page history before
			// finishing.
			if (mWebBrowser.canGoBack())
				mWebBrowser.goBack();
			else
				finish();
			break;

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

}
