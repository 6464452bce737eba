/*
 * Shows how many times the user has signed in today and a clock that ticks in HH:mm, and opens the
 * photo-and-address sign-in screen. All UI work runs in one Handler on the UI thread, and
 * background threads only post messages to it. Each onResume posts a count request. That request
 * starts a worker thread, which calls the API and posts back progress open and close, the count,
 * or an error text to toast. A Timer started in onCreate posts a clock refresh at once and every
 * 30 seconds, and onDestroy cancels it.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 打卡签到
 */
public class PunchActivity extends BaseActivity implements View.OnClickListener {

	final int MILLIS_OF_A_DAY = 24*60*60*1000;
	
	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x0119;
	final int MSG_DisplayMessage = 0x0130;
	final int MSG_GET_SIGN_IN_COUNT = 0x0131;
	final int MSG_GET_SIGN_IN_COUNT_OK = 0x0132;
	final int MSG_REFRESH_DATETIME = 0x0133;
	
	private APIs mApi = null;
	Dialog dlgWaitting = null;
	/**
	 * Created in onCreate and cancelled in onDestroy, so it lives exactly as long as the screen.
	 */
	Timer timer;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punch);
		
		mApi = new APIs();
		((TextView) findViewById(R.id.iv_common_title)).setText("打卡签到");
		
		// Passing true makes the timer thread a daemon, and a first delay of 0 draws the clock at
		// once instead of after 30 seconds.
		timer = new Timer(true);
    	timer.schedule(task, 0, 30000);	//30秒启动一次
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// This runs on every resume, including the return from PunchMoreActivity, so the count is
		// fetched again after a sign-in.
		handler.sendEmptyMessageDelayed(MSG_GET_SIGN_IN_COUNT, 200);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        // Tapping the text or the button opens the detail screen without finishing this one, so
        // going back lands here and refreshes the count.
        case R.id.btn_puch_tv:
        case R.id.btn_puch:
        	Vars.startActivity(PunchActivity.this, PunchMoreActivity.class);
            break;
        case R.id.iv_common_back:
        	finish();
        	break;
		}
	}
	
	/**
	 * 获取 签到次数
	 */
	private void getSignInCount(final String userid) {
		// The API call runs off the UI thread, and every outcome goes back through handler because
		// views may only be touched on the UI thread.
		Thread thread = new Thread() {
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getSignInCount(userid, new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						// On a failed result only a fixed toast text is posted; the dialog is
						// closed through onRequestFinally.
						if (resultCode != APIAnalysis.RESULT_OK) {
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "暂无法获取签到次数记录"));
							return;
						}
						// The result object is unboxed as an Integer and carried in the message
						// bundle under "count".
						int mCount = (Integer) svrMsg;
						handler.sendMessage(Vars.nMessage(MSG_GET_SIGN_IN_COUNT_OK, "count", mCount));
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		};
		thread.start();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
			case MSG_Open_Progress:
				if (instance != null){
					// Each open makes a new dialog and cancels one still open from an earlier
					// fetch; close cancels the latest one.
					if (dlgWaitting != null) dlgWaitting.cancel();
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null && instance != null)
					dlgWaitting.cancel();
				break;
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				SDToast.makeText(PunchActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;
			case MSG_GET_SIGN_IN_COUNT: //获取 用户 签到 次数
				// Requires SSDApplication.mUSER to be set; a null user would throw here on the UI
				// thread.
				getSignInCount(SSDApplication.mUSER.getId());
				break;
			case MSG_GET_SIGN_IN_COUNT_OK:
				int mCount = msg.getData().getInt("count");
				((TextView) findViewById(R.id.tv_puch_count)).setText("这是您今天第" + mCount + "次签到");
				break;
			case MSG_REFRESH_DATETIME:
            	try{
            		// Any exception here is swallowed, so a failed format or lookup leaves the old
            		// time shown instead of crashing.
            		String dateTime = Vars.getCurrentDateTime(System.currentTimeMillis(), "HH:mm");
            		((TextView) findViewById(R.id.tv_task_money)).setText(dateTime);
            	}catch (Exception e){}
            	break;
			}
		}
	};
	
	//定时器线程中的方法
	TimerTask task = new TimerTask(){
		// Runs on the timer thread, so it only posts; the text itself is set in handleMessage.
		public void run(){
			handler.sendEmptyMessage(MSG_REFRESH_DATETIME);
		}
	};

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The clock's timer thread would otherwise go on ticking and hold this screen.
		timer.cancel();
		super.onDestroy();
	}
}
