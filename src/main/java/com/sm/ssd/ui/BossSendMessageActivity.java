/*
 * Lets the signed-in boss pick salesmen from a grid and push a titled message to them. onCreate
 * shows the greeting and, after 200 ms, asks the handler to load the salesmen. A worker thread
 * calls the API and posts the result back, where MSG_GET_SALEMANS_OK turns each key/value pair
 * into an unselected Staff row for the grid adapter. The select-all box and the send button both
 * act on that shared mStaffs list. Sending reads the two text fields on the UI thread, then
 * pushMessage validates them and posts the request from another thread, with progress dialogs and
 * toasts driven through handler codes.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.StaffAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.KeyValue;
import com.sm.bean.Staff;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;

import java.util.ArrayList;

public class BossSendMessageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Handler message codes; handleMessage picks its case by these values, so each code must stay
	 * distinct within this activity.
	 */
	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	final int MSG_GET_SALEMANS = 306;
	final int MSG_GET_SALEMANS_OK = 307;

	final int MSG_SEND_MESSAGE = 308;
	final int MSG_SEND_MESSAGE_OK = 309;
	
	private APIs mApi = null;
	
	Dialog dlgWaitting = null;
	
	GridView gvStaff = null;
    StaffAdapter mAdapter;
	
	/**
	 * Raw salesman list from the server; each key becomes a staff id and each value a display
	 * name.
	 */
	ArrayList<KeyValue>mSalemans;
	/**
	 * Grid rows built from mSalemans; null until the list has loaded, which both onClick and
	 * pushMessage check before use.
	 */
	ArrayList<Staff>mStaffs;
			
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_sendmessage);
		mApi = new APIs();
	
		((TextView)findViewById(R.id.iv_common_title)).setText(
				SSDApplication.mBOSS.getName() 
				+ ",欢迎回来!　"
				+ Vars.getCurrentDateTime(System.currentTimeMillis(), "MM月dd号-EEEE"));
		
		gvStaff = (GridView) findViewById(R.id.gv_staff);
		gvStaff.requestFocus();
        
		// Loading is routed through the handler with a 200 ms delay, so the network thread starts
		// after onCreate has returned.
		handler.sendEmptyMessageDelayed(MSG_GET_SALEMANS, 200);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chk_all:

			// Before the salesmen load there is nothing to toggle, and mAdapter is also still
			// null, so the whole branch is skipped.
			if(this.mStaffs != null)
			{
				// The box's new state is copied onto every row, so checking selects all and
				// unchecking clears all; the adapter then redraws the grid.
				boolean checkAll = ((CheckBox)v).isChecked();
				
				for (int i = 0; i < mStaffs.size(); i++) {
					mStaffs.get(i).setSelected(checkAll);
				}

				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_send_message:
			handler.sendEmptyMessage(MSG_SEND_MESSAGE);
			break;
		case R.id.iv_common_back:
			this.finish();
			break;
		case R.id.btn_message_history:
			Vars.startActivity(this, BossMessagesActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main looper and
	 * each case runs on the UI thread; worker threads and API callbacks therefore only post codes
	 * here instead of touching views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				if(BossSendMessageActivity.this.instance != null)
				{
					// A new dialog is created on each open and the field keeps only the latest
					// one, which is the one Close_Progress cancels.
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				if( (null != dlgWaitting)&&(null != instance) ) dlgWaitting.cancel();
				break;
			case MSG_DisplayMessage:
				// The text arrives in the message's data bundle under key msg, the same key every
				// sender passes to Vars.nMessage.
				String toastStr = msg.getData().getString("msg");
				SDToast.makeText(BossSendMessageActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;
			case MSG_GET_SALEMANS:
				GetSalemans();
				break;
			case MSG_GET_SALEMANS_OK:
	        	
	        	// Rebuilt from scratch on each load, so earlier selections are dropped. Example:
	        	// entries with keys 7 and 9 give two unselected Staff rows with ids 7 and 9.
	        	mStaffs = new ArrayList<Staff>();
	        	for(int i=0;i< mSalemans.size();i++)
	        	{
	        		Staff staff = new Staff();
	        		staff.setId(mSalemans.get(i).getKey());
	        		staff.setName(mSalemans.get(i).getValue());
	        		staff.setSelected(false);
	        		mStaffs.add(staff);
	        	}
	        	
	        	mAdapter = new StaffAdapter(BossSendMessageActivity.this, mStaffs);
	            gvStaff.setAdapter(mAdapter);
				
	        	break;
	        case MSG_SEND_MESSAGE:
	        	
	        	// Both fields are read here on the UI thread; pushMessage then hands the plain
	        	// strings to its worker thread.
	        	String title = ((EditText)(findViewById(R.id.ed_title))).getText().toString();
				String content = ((EditText)(findViewById(R.id.ed_content))).getText().toString();
	        	
	        	pushMessage(SSDApplication.mBOSS.getId(), mStaffs, title, content);       	
				break;
				
	        case MSG_SEND_MESSAGE_OK:
	        	finish();       	
				break;
				
			default:
				break;
			}
		}
	};	
	
	/**
	 * 获取老板名下的业务员列表
	 */
	private void GetSalemans()
	{
		// The request runs off the UI thread; Open_Progress is posted first and the finally
		// callback posts Close_Progress to pair with it.
		new Thread()
		{
			public void run() 
			{	
				BossSendMessageActivity.this.handler.sendEmptyMessage(MSG_Open_Progress);
		
				mApi.getSalesman_Boss(new IBasicInterface()
				{
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg)
					{
						if(resultCode == APIAnalysis.RESULT_OK)
						{
							// Stored before MSG_GET_SALEMANS_OK is posted, so the handler case
							// reads the new list.
							mSalemans = (ArrayList<KeyValue>) svrMsg;
							
							BossSendMessageActivity.this.handler.sendEmptyMessage(MSG_GET_SALEMANS_OK);
						}
						else
						{
							BossSendMessageActivity.this.handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, 
									"msg", "获取业务员列表失败!"));							
						}
					}

					@Override
					public void onRequestException(Exception exception)
					{
						BossSendMessageActivity.this.handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, 
								"msg", exception.toString()));	
					}
					
					@Override
					public void onRequestFinally() 
					{
						BossSendMessageActivity.this.handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
			
		}.start();
	}
	
	/**
	 * Joins the ids of selected rows with commas, checks the inputs, then sends the push from a
	 * worker thread. Example: rows with ids 3, 5 and 8, where 3 and 8 are selected, build "3,8,",
	 * and the trailing comma is removed to give "3,8".
	 */
	private void pushMessage(String userId,ArrayList<Staff>recevices, String title,String content)
	{
		StringBuilder staffs = new StringBuilder();
		// the staff list is still null when the salesmen have not been loaded
		if(recevices != null)
		{
			for(int i=0;i<recevices.size();i++)
			{
				if(recevices.get(i).isSelected())
				{
					staffs.append(recevices.get(i).getId() + ",");
				}
			}
		}
		
		// Only trims when something was appended, so an empty selection stays an empty string and
		// fails the recipient check below.
		if(staffs.length()>0)
			staffs.deleteCharAt(staffs.length()-1); 

		final String tarIds = staffs.toString();
		
		// The title and content check runs before the recipient check, so with both missing the
		// user sees only the fill-in prompt.
		if(TextUtils.isEmpty(title)|| TextUtils.isEmpty(content))
		{
			handler.sendMessage(Vars.nMessage(
					MSG_DisplayMessage,"msg", "请补全信息!"));
			return;
		}
		
		if(TextUtils.isEmpty(tarIds))
		{
			handler.sendMessage(Vars.nMessage(
					MSG_DisplayMessage,"msg", "您还没有选择业务员!"));
			return;
		}
		
		new Thread()
		{
			public void run() 
			{	
				BossSendMessageActivity.this.handler.sendEmptyMessage(MSG_Open_Progress);
		
				mApi.pushMessage_Boss(userId,tarIds,title,content, new IBasicInterface()
				{
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg)
					{
						if(resultCode == APIAnalysis.RESULT_OK)
						{
							BossSendMessageActivity.this.handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, 
									"msg", "消息发送成功!"));
							
							mSalemans = (ArrayList<KeyValue>) svrMsg;
							
							// Posted after the success toast, so the toast is queued before
							// MSG_SEND_MESSAGE_OK finishes the activity.
							BossSendMessageActivity.this.handler.sendEmptyMessage(MSG_SEND_MESSAGE_OK);
						}
						else
						{
							BossSendMessageActivity.this.handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, 
									"msg", "发送推送信息失败!"));							
						}
					}

					@Override
					public void onRequestException(Exception exception)
					{
						BossSendMessageActivity.this.handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, 
								"msg", exception.toString()));	
					}
					
					@Override
					public void onRequestFinally() 
					{
						BossSendMessageActivity.this.handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
			
		}.start();
	}
	
}
