/*
 * Shows a paged list of messages for the current boss user, loaded from the server through
 * mApi.getAllMessages_BOSS. Each request runs on its own thread, and every result comes back as a
 * message to handler on the UI thread, so only handler touches the list and the views. Loaded
 * items build up in the shared Vars.mShortMessages, and the adapter is created once, on the first
 * non-empty page. Pulling the footer asks for the page after the last item's id. Pulling the
 * header throws the list away and loads again from an empty cursor.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.ShortMessageBossAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.PullToRefreshView;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;

import java.util.ArrayList;

/**
 * 老板信息列表
 */
public class BossMessagesActivity extends  BaseActivity implements View.OnClickListener,
																   PullToRefreshView.OnHeaderRefreshListener,
																   PullToRefreshView.OnFooterRefreshListener{
	
	PullToRefreshView mPullToRefreshView; 
	
	/**
	 * Message codes for handler; they only need to differ from each other within this class.
	 */
	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x119;
	
	final int MSG_DisplayMessage =0x130;//弹出一个提示框 
	final int MSG_MAKE_MESSAGES = 0x131;
	final int MSG_MAKE_MESSAGES_OK = 0x132;
	
	final int MSG_GET_NEW_MESSAGES = 0x133;
	final int MSG_GET_NEW_MESSAGES_OK = 0x134;
	
	private APIs mApi =null;
	Dialog dlgWaitting =null;
	ImageView iv_null_data;
	
	ListView lvMessages = null;
	ShortMessageBossAdapter msgsAdapter  =null;
	/**
	 * Cursor sent as "last" with each request; onCreate and onHeaderRefresh send it empty, and
	 * onFooterRefresh sets it to the last item's id.
	 */
	String mLastMessageId = "";
	
	boolean containMore;
	/**
	 * Set on the request thread before the call and cleared in onRequestFinally.
	 */
	boolean moreLoading;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_messages);
		
		lvMessages =(ListView)findViewById(R.id.lv_messages);
		iv_null_data = (ImageView) findViewById(R.id.iv_null_data);
		((TextView)findViewById(R.id.iv_common_title)).setText("信息列表");
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// A new list object on each creation; getAllMessage captures this object so handler can
		// tell pages for it from pages for a later list.
		Vars.mShortMessages = new ArrayList<>();
		
		mApi = new APIs();
		// The first load is posted 200 ms later and takes the same handler path as a refresh.
		handler.sendMessageDelayed(Vars.nMessage(MSG_GET_NEW_MESSAGES, "last", mLastMessageId), 200);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		}
	}

	/**
	 * Only RESULT_OK results reach handler as a page; any other code adds nothing, and the dialog
	 * is still closed in onRequestFinally.
	 */
	private void getAllMessage(final String userid,final String lastcreateDT){
		// The list this page is for; a header refresh may replace it before the page arrives.
		final ArrayList shown = Vars.mShortMessages;
		new Thread() {		
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				moreLoading = true;
				mApi.getAllMessages_BOSS(userid, lastcreateDT, new IBasicInterface() {
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if(resultCode ==APIAnalysis.RESULT_OK){
							// Pages are appended in arrival order, on the UI thread. An empty page
							// adds nothing, but the OK message is still sent.
							handler.obtainMessage(MSG_GET_NEW_MESSAGES_OK, new Object[] { shown, svrMsg }).sendToTarget();
						}
					}	
					public void onRequestException(Exception exception) {
						// The exception text is shown as a toast; no page is posted.
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,"msg", exception.toString()));
					}	
					public void onRequestFinally() {
						// Runs after success and after failure, so the dialog opened at the start
						// is closed either way.
						handler.sendEmptyMessage(MSG_Close_Progress);
						moreLoading = false;
					}
				});
			}
		}.start();
	}

	/**
	 * Built in a field initializer, so it runs messages on the thread that creates the activity,
	 * the UI thread.
	 */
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
				SDToast.makeText(BossMessagesActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;	
			case MSG_GET_NEW_MESSAGES:
				String lastdt = msg.getData().getString("last");
				// The user id comes from the boss object held by SSDApplication at the time the
				// message is handled.
				getAllMessage(SSDApplication.mBOSS.getId(), lastdt);
				break;
			case MSG_GET_NEW_MESSAGES_OK:
				// A page asked for before a header refresh belongs to the old list: dropped.
				Object[] page = (Object[]) msg.obj;
				if (page[0] != Vars.mShortMessages)
					break;
				Vars.mShortMessages.addAll((ArrayList) page[1]);
				// While no adapter exists, each OK page checks the list again: an empty list only
				// shows the "暂无消息" toast, and the first non-empty one creates the adapter over the
				// shared list.
				if(msgsAdapter == null){
					if (Vars.mShortMessages != null && Vars.mShortMessages.size() > 0){
						iv_null_data.setVisibility(View.GONE);
						msgsAdapter = new ShortMessageBossAdapter(BossMessagesActivity.this, Vars.mShortMessages);
						lvMessages.setAdapter(msgsAdapter);
						lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id){
								// The clicked item is stored in Vars.mShortMsg before the details
								// screen starts, which reads it from there.
								Vars.mShortMsg = Vars.mShortMessages.get(position);
								Vars.startActivity(BossMessagesActivity.this,BossMessageDetailsActivity.class);
							}
						});
					}else{
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,"msg", "暂无消息"));
					}
				}else{
					// The adapter holds the same list object that addAll grew, so a notify is
					// enough to show the new rows.
					msgsAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉刷新
		mPullToRefreshView.onFooterRefreshComplete();
		// nothing loaded yet, so there is no last item to continue from
		if (Vars.mShortMessages.isEmpty()) {
			return;
		}
		// For a list of 20 items the cursor becomes the id at index 19.
		mLastMessageId = Vars.mShortMessages.get(Vars.mShortMessages.size()-1).getId();
		handler.sendMessage(Vars.nMessage(MSG_GET_NEW_MESSAGES, "last", mLastMessageId));
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 下拉刷新
		mPullToRefreshView.onHeaderRefreshComplete();
		mLastMessageId = "";
		// With the adapter null, the next non-empty page creates a new adapter over the new list.
		msgsAdapter = null;
		lvMessages.setAdapter(null);
		// Swapping the list object makes pages still in flight for the old list fail the identity
		// check in handler.
		Vars.mShortMessages = new ArrayList<>();
		handler.sendMessage(Vars.nMessage(MSG_GET_NEW_MESSAGES, "last", mLastMessageId));
	}

}
