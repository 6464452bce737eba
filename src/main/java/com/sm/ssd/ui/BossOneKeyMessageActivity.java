/*
 * Screen where the boss types a title and content and sends them as one message. A send click
 * posts MSG_SEND_MESSAGE; handler reads both fields and calls pushMessage, which makes the request
 * on a new thread. The request's callbacks send toast and dialog messages back to handler, and a
 * successful send finishes the screen.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;

public class BossOneKeyMessageActivity extends BaseActivity implements View.OnClickListener{

	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x119;
	
	final int MSG_DisplayMessage =0x130;//弹出一个提示框
	final int MSG_SEND_MESSAGE = 0x134;//发送信息
	final int MSG_SEND_MESSAGE_OK = 0x135;
	
	private APIs mApi =null;
	Dialog dlgWaitting =null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onekey_message);
		mApi = new APIs();
		((TextView)findViewById(R.id.iv_common_title)).setText("一键留言");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_message:
			// The fields are read when handler processes this message, not here.
			handler.sendEmptyMessage(MSG_SEND_MESSAGE);
			break;
		case R.id.iv_common_back:
			finish();
			break;
		}
	}

	/**
	 * The user id and DBid both come from SSDApplication.mBOSS.
	 */
	private void pushMessage(final String userId,final String Dbid,final String title,final String content){
		new Thread() {		
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.setOneKeyMessage_Boss(userId, Dbid,title,content, new IBasicInterface() {
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if(resultCode ==APIAnalysis.RESULT_OK){
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,"msg","信息发送成功!"));
							// The screen closes 2000 ms after the success toast is posted.
							handler.sendEmptyMessageDelayed(MSG_SEND_MESSAGE_OK, 2000);
						} else {
							// Any result code other than RESULT_OK shows the failure toast and
							// leaves the screen open with its text, so the user can send again.
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,"msg","信息发送失败!"));
						}
					}	
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,"msg", exception.toString()));
					}	
					public void onRequestFinally() {
						// Closes the dialog after success, failure or exception.
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}

	Handler handler = new Handler()				
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_Open_Progress:
				if (instance != null){
					dlgWaitting = new Dialog(instance,R.style.dialog_transfer);			
					dlgWaitting.setContentView(R.layout.dlg_waitting);			
					dlgWaitting.show();	
				}
				break;
			case MSG_Close_Progress:
				if(dlgWaitting != null && instance != null){
					dlgWaitting.cancel();
				}
				break;
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				SDToast.makeText(BossOneKeyMessageActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;
				
			case MSG_SEND_MESSAGE:
				// Empty fields are sent as empty strings; nothing here checks them.
				String title = ((EditText)findViewById(R.id.ed_title)).getText().toString();
				String content = ((EditText)findViewById(R.id.ed_content)).getText().toString();
				pushMessage(SSDApplication.mBOSS.getId(), SSDApplication.mBOSS.getDBid(),title,content);
				break;
			
			case MSG_SEND_MESSAGE_OK:
				finish();
				break;
			}
		}
	};
}
