/*
 * A monthly-task screen that fetches the logged-in user's task and shows its target amount,
 * completed amount and completion percentage. Each onResume posts a fetch message with a 200 ms
 * delay. The handler then starts a worker thread that calls APIs.getTask. The worker never touches
 * views; it only posts handler messages: open progress, then either the result or a toast, then
 * close progress. mTask is shared between the two threads and is assigned before the OK message is
 * posted, so the main thread reads the new value.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.Task;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;

public class BYRWActivity extends BaseActivity implements OnClickListener{

	/**
	 * These are message codes for the handler's switch. They only need to differ from one another
	 * within this handler.
	 */
	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x119;
	final int MSG_DisplayMessage = 0x130;
	final int MSG_GET_MOTH_TASK = 0x131;
	final int MSG_GET_MOTH_TASK_OK = 0x132;
	
	private APIs mApi = null;
	Dialog dlgWaitting = null;
	
	Task mTask = null;
	
	private Handler handler =  new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				SDToast.makeText(getBaseContext(), toastStr, Toast.LENGTH_SHORT);
				break;
			case MSG_Open_Progress:
				if(instance != null){
					// A new dialog is made on every open; one still open from an earlier fetch is
					// cancelled first, so close leaves none behind.
					if(dlgWaitting != null) dlgWaitting.cancel();
					// A fresh dialog is created on each open and kept in dlgWaitting so the close
					// message can find it.
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				if(dlgWaitting != null && instance != null){
					dlgWaitting.cancel();
				}
				break;
			case MSG_GET_MOTH_TASK:
				// This runs on the main thread and needs SSDApplication.mUSER to be set. The
				// network work itself is moved onto a new thread.
				GetMothTask(SSDApplication.mUSER.getId());
				break;
				
			case MSG_GET_MOTH_TASK_OK:
				makeViewValues(mTask);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byrw);
		mApi = new APIs();
		((TextView)findViewById(R.id.iv_common_title)).setText("本月任务");
	}
	
	@Override
	protected void onResume() {
		// Every resume triggers a new fetch, so returning to the screen refreshes the figures.
		handler.sendEmptyMessageDelayed(MSG_GET_MOTH_TASK, 200);
		super.onResume();
	}
	
	private void makeViewValues(Task task)
	{
		((TextView)findViewById(R.id.tv_task_money)).setText("￥" + task.getTaskMoney());
		((TextView)findViewById(R.id.tv_task_complete)).setText("￥" + task.getCountMoney());
		((TextView)findViewById(R.id.tv_task_complete_rate)).setText(task.getBfb() + "%");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	private void GetMothTask(final String userid)
	{
		new Thread(){
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getTask(userid, new IBasicInterface() {
					
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if(resultCode == APIAnalysis.RESULT_OK)
						{
							// mTask is written before the OK message is posted, so makeViewValues
							// sees this task.
							mTask = (Task)svrMsg;
							handler.sendEmptyMessage(MSG_GET_MOTH_TASK_OK);
						}else
						{
							// Any non-OK result code shows the same "no task" toast, without the
							// server's message.
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "暂无本月任务信息"));
						}
					}
					
					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}
					@Override
					public void onRequestFinally() {
						// This runs after both the success and exception paths, so the progress
						// dialog is closed either way.
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
		
	}

}
