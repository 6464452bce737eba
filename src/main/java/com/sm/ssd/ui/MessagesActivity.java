/*
 * Shows the user's short messages in a pull-to-refresh list, loaded one page at a time. Each
 * request goes through the handler's MSG_GET_NEW_MESSAGES case, which starts a worker thread. A
 * successful page is appended to the shared Vars.mShortMessages, and MSG_GET_NEW_MESSAGES_OK then
 * either builds the adapter on the first data or redraws the existing one. Pulling down clears the
 * list, page and adapter and reloads page 1; pulling up asks for mPage. Tapping an item marks it
 * read and opens the details screen through Vars.mShortMsg.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sm.adapter.ShortMessageAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.ShortMessage;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;

import java.util.ArrayList;

/**
 * 短消息
 * 
 */
public class MessagesActivity extends BaseActivity implements View.OnClickListener {

	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	final int MSG_MAKE_MESSAGES = 305;
	final int MSG_MAKE_MESSAGES_OK = 306;
	final int MSG_GET_NEW_MESSAGES = 307;
	final int MSG_GET_NEW_MESSAGES_OK = 308;
	private APIs mApi = null;
	Dialog dlgWaitting = null;
	PullToRefreshListView lvMessages = null;
	ShortMessageAdapter msgsAdapter = null;
	ImageView iv_null_data;
	/**
	 * Next page to request; it starts at 1 and is bumped on the worker thread after each non-empty
	 * page.
	 */
	int mPage = 1;
	boolean moreLoading;
	boolean containMore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		this.lvMessages = (PullToRefreshListView) findViewById(R.id.lv_messages);
		lvMessages.setMode(PullToRefreshBase.Mode.BOTH);
		lvMessages.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				mPage = 1;
				// Dropping the adapter makes the next OK message build a new adapter over the
				// fresh list instead of redrawing the old one.
				msgsAdapter = null;
				Vars.mShortMessages = new ArrayList<ShortMessage>();
				handler.sendMessage(Vars.nMessage(MSG_GET_NEW_MESSAGES,
						"page", mPage));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// mPage already points at the next page after a successful load. The adapter is
				// kept, so the appended page is only redrawn and the list stays where it was.
				handler.sendMessage(Vars.nMessage(MSG_GET_NEW_MESSAGES,
						"page", mPage));
			}
		});
		iv_null_data = (ImageView) findViewById(R.id.iv_null_data);
		((TextView) findViewById(R.id.iv_common_title))
				.setText("信息列表");
		Vars.mShortMessages = new ArrayList<ShortMessage>();
		this.mApi = new APIs();
		// The waiting dialog shows at once, and the first page is requested 200 ms later.
		handler.sendEmptyMessage(MSG_Open_Progress);
		handler.sendMessageDelayed(Vars.nMessage(MSG_GET_NEW_MESSAGES,
				"page", mPage), 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The 'onresume' marker suppresses the no-messages toast, since on the first resume, right
		// after onCreate, the list is still empty and the adapter null. Once an adapter exists,
		// this redraws the rows, so a message marked read in the details screen shows as read on
		// return.
		handler.sendMessage(Vars.nMessage(MSG_GET_NEW_MESSAGES_OK,
				"onresume", "1"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		MessagesActivity.this.onClick(findViewById(R.id.iv_common_back));
		return true;
	}

	private Handler handler = new Handler() {
		@Override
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
					// Also ends the pull animation, whether the load came from a pull or from
					// onCreate.
					lvMessages.onRefreshComplete();
					if (dlgWaitting != null && instance != null) {
						dlgWaitting.cancel();
					}
					break;
				case MSG_DisplayMessage:
					String toastStr = msg.getData().getString("msg");
					SDToast.makeText(MessagesActivity.this, toastStr, Toast.LENGTH_SHORT);
					break;
				case MSG_GET_NEW_MESSAGES:
					int page = msg.getData().getInt("page");
					getAllMessage(SSDApplication.mUSER.getId(), page);
					break;
				case MSG_GET_NEW_MESSAGES_OK:
					if (msgsAdapter == null) {
						if (Vars.mShortMessages != null
								&& Vars.mShortMessages.size() > 0) {
							// The click reads the list this adapter shows, which a pull-down replaces
							// in Vars before its reload answers.
							final ArrayList<ShortMessage> shown = Vars.mShortMessages;
							iv_null_data.setVisibility(View.GONE);
							msgsAdapter = new ShortMessageAdapter(
									MessagesActivity.this, Vars.mShortMessages);
							lvMessages.setAdapter(msgsAdapter);
							lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									 // Click positions are one ahead of the list index, so
									 // position 1 maps to the first message at index 0.
									 Vars.mShortMsg = shown.get(position - 1);
										 shown.get(position - 1).setReaded(true);
										 Vars.startActivity(MessagesActivity.this,
										 MessageDetailsActivity.class);
								}
							});
						} else {
							// Only a load without the 'onresume' marker, such as an empty first
							// page or an empty pull-down reload, shows the no-messages toast.
							if (msg.getData().getString("onresume") == null) {
								handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,
										"msg", "暂无消息"));
							}
						}
					} else {
						msgsAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_common_back:
				this.finish();
				break;
		}
	}

	private void getAllMessage(final String userid, final int page) {
		new Thread() {
			@Override
			public void run() {
				moreLoading = true;
				String pageStr = String.valueOf(page);
				mApi.getAllMessages(userid, pageStr, new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						// A result code other than OK posts nothing here; only the
						// MSG_Close_Progress from the finally callback follows.
						if (resultCode == APIAnalysis.RESULT_OK) {
							// An empty page leaves both the list and mPage unchanged, so a later
							// pull-up asks for the same page again.
							if (((ArrayList<ShortMessage>) svrMsg).size() > 0) {
								Vars.mShortMessages
										.addAll(((ArrayList<ShortMessage>) svrMsg));
								mPage++;
							}
							// This is sent even for an empty page, so the handler can show the
							// no-messages toast when nothing has been loaded.
							handler.sendEmptyMessage(MSG_GET_NEW_MESSAGES_OK);
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg",
								exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
						moreLoading = false;
					}

				});
			}
		}.start();
	}

}
