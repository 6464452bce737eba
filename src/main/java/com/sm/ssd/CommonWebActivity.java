package com.sm.ssd;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page of the "url" extra (a news link from Login) in a WebView. Reuses the layout of
 * BossReportActivity: webview, iv_common_title, iv_common_back.
 */
public class CommonWebActivity extends BaseActivity implements View.OnClickListener {

	WebView mWebBrowser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_report);
		((TextView) findViewById(R.id.iv_common_title)).setText("新闻");
		mWebBrowser = (WebView) findViewById(R.id.webview);
		mWebBrowser.getSettings().setJavaScriptEnabled(true);
		mWebBrowser.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebBrowser.getSettings().setBuiltInZoomControls(true);
		mWebBrowser.getSettings().setUseWideViewPort(true);
		mWebBrowser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebBrowser.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_common_back)
			onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (mWebBrowser.canGoBack())
			mWebBrowser.goBack();
		else
			finish();
	}
}
