/*
 * Shows a static scan screen: onCreate sets the layout, creates an APIs instance and sets the
 * title, and onClick closes the screen when the clicked view has the title-bar back id.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sm.api.APIs;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

public class ShareWeiXinActivity extends BaseActivity implements View.OnClickListener {

	final int MSG_LOGIN = 1,
			  MSG_USR_LOGIN_OK = 2,
			  MSG_Open_Progress = 0x1181,
			  MSG_Close_Progress = 0x119,
			  MSG_DisplayMessage = 0x130,
			  MSG_GET_NEW_MESSAGES = 0x131,
			  MSG_GET_NEW_MESSAGES_OK = 0x132,
			  MSG_BOSS_LOGIN_OK = 0x133;
			  
	String mUserId, mPasswrod;
	private APIs mApi = null;
	Dialog dlgWaitting = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share_weixin);
		mApi = new APIs();
		TextView title = (TextView) findViewById(R.id.iv_common_title);
		title.setText("扫一扫");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Any other view id matches no case and is ignored.
		case R.id.iv_common_back:
			finish();
			break;
		}
	}
}
