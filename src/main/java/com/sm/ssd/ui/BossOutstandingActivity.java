/*
 * Shows the boss's outstanding-credit records in a pull-to-refresh list, and lets the user pick a
 * salesperson to open a per-salesperson view. Loading goes through the Handler. A
 * MSG_GET_OUTSTANDING message starts getOutstandings on a worker thread. Its callbacks post the
 * result, any error and the end of the request back as messages, so list, adapter, toast and
 * dialog changes happen on the main thread. Pull-down resets the list and adapter, while pull-up
 * passes the last record's id. The salesperson button fetches the list through ApiMgr when none is
 * held, then builds a single-choice dialog whose confirm starts BossOutstandingByYwyActivity.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.sm.adapter.OutstandingAdapter;
import com.sm.adapter.SingleChoiceAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.Outstand;
import com.sm.bean.SingleChoiceItem;
import com.sm.bean.Ywy;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.http.response.YwyListResp;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.JsonUtil;

import java.util.ArrayList;

public class BossOutstandingActivity extends BaseActivity implements View.OnClickListener {

	final int MILLIS_OF_A_DAY = 1000*3600*24;
	
	/**
	 * Message codes for the handler below; each has its own switch case, so the values only need
	 * to be distinct.
	 */
	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x0119;
	final int MSG_DisplayMessage = 0x0130;
	final int MSG_GET_OUTSTANDING = 0x0131;
	final int MSG_GET_OUTSTANDING_OK = 0x0132;
	
	/**
	 * Created in onCreate; getOutstandings uses it from a worker thread.
	 */
	private APIs mApi = null;
	/**
	 * Shared by the handler and the getYwyList callbacks; each open replaces the reference, so
	 * only the most recently opened dialog is cancelled.
	 */
	Dialog dlgWaitting = null;
	PullToRefreshListView lvOutstanding = null;
	/** 业务员列表 */
	public ArrayList<Ywy> ywyDatas;
	/**
	 * When null, the next page result builds a fresh adapter over mOutstandings and attaches it;
	 * pull-down sets it null so the reset list gets a new adapter.
	 */
	OutstandingAdapter mAdapter;
	/**
	 * Accumulated records, replaced by a new empty list in onCreate and on pull-down, and grown
	 * only in the MSG_GET_OUTSTANDING_OK case.
	 */
	ArrayList<Outstand> mOutstandings;
	/**
	 * Created while the activity is constructed, so it runs messages on the main thread even when
	 * the worker thread sends them.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_Open_Progress:
				if(instance!=null){
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				// Called on every close, so the one message ends both the initial wait dialog and
				// any pull gesture in progress.
				lvOutstanding.onRefreshComplete();
				if(dlgWaitting!=null){
					if(instance!=null){
						dlgWaitting.cancel();
					}
				}
				break;
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				SDToast.makeText(BossOutstandingActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;
			case MSG_GET_OUTSTANDING:
				String creditId = msg.getData().getString("id");
				// Returns at once; the request itself runs on a new thread.
				getOutstandings(creditId);
				break;
			case MSG_GET_OUTSTANDING_OK:
				// The page is added here, on the main thread, together with the notify below. An
				// empty page adds nothing but still refreshes the adapter.
				if(((ArrayList<Outstand>)msg.obj).size()>0){
					mOutstandings.addAll(((ArrayList<Outstand>)msg.obj));
				}
				// The first page after a reset or after onCreate attaches a new adapter; later
				// pages only notify it.
				if(mAdapter == null){
					mAdapter = new OutstandingAdapter(BossOutstandingActivity.this, mOutstandings);
					lvOutstanding.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_outstanding);

		mApi = new APIs();
		((TextView)findViewById(R.id.iv_common_title)).setText("赊账明细");
		lvOutstanding = (PullToRefreshListView) findViewById(R.id.lv_outstanding);
		// BOTH enables pull-down (reload) and pull-up (next page).
		lvOutstanding.setMode(PullToRefreshBase.Mode.BOTH);
		lvOutstanding.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				mAdapter = null;
				mOutstandings = new ArrayList<Outstand>();
				// Asks with the same empty id that onCreate uses, so a pull-down repeats the first
				// load.
				handler.sendMessage(Vars.nMessage(MSG_GET_OUTSTANDING, "id", ""));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if(mOutstandings!=null && !mOutstandings.isEmpty()){
					// The id of the last loaded record is the cursor for the next page.
					String id = mOutstandings.get(mOutstandings.size()-1).getId();
					handler.sendMessage(Vars.nMessage(MSG_GET_OUTSTANDING, "id", id));
				}else{
					// With no records there is no cursor to page from, so the pull is just ended.
					handler.sendEmptyMessage(MSG_Close_Progress);
				}
			}
		});
		mOutstandings = new ArrayList<Outstand>();
		// The dialog message is queued before the delayed fetch, so the dialog is shown before the
		// request starts.
		handler.sendEmptyMessage(MSG_Open_Progress);
		handler.sendMessageDelayed(Vars.nMessage(MSG_GET_OUTSTANDING, "id",""), 200);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.btn_ywy:
			// The salesperson list is fetched until one arrives; a failed or empty fetch leaves
			// ywyDatas empty, so the next click asks again.
			if(ywyDatas == null || ywyDatas.isEmpty()){
				getYwyList();
			}else{
				showYwyList();
			}
			break;
		}
	}
	/**谁是业务员*/
	HttpHandler<String> httpHandler;
	private void getYwyList() {
		if(ywyDatas == null){
			ywyDatas = new ArrayList<Ywy>();
		}
		// Cleared before the request so a successful response fills the list from scratch rather
		// than appending to old entries.
		ywyDatas.clear();
		
		httpHandler = ApiMgr.getYwyList(new ICallBack(){

			@Override
			public void onStart() {
				if(instance!=null){
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
			}

			@Override
			public void onSuccess(String result) {
				BaseResp temp = JsonUtil.fromJson(result, BaseResp.class);
				// Only a res of 1 fills the list and opens the dialog; any other value leaves
				// ywyDatas empty and shows nothing.
				if(temp.getRes() == 1){
					YwyListResp resp = JsonUtil.fromJson(result, YwyListResp.class);
					ywyDatas.addAll(resp.getData().getList());
					showYwyList();
				}
				
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e("onFailure", exception);
				
			}

			@Override
			public void onFinish() {
				httpHandler = null;
				if(dlgWaitting!=null){
					if(instance!=null){
						dlgWaitting.cancel();
					}
				}
			}
		});
	}
	
	
	/**
	 * Rebuilt on every showYwyList, index-aligned with ywyDatas.
	 */
	ArrayList<SingleChoiceItem> smArrays;
	
	SingleChoiceAdapter singleAdapter;
	/**
	 * Index into both ywyDatas and smArrays; reset to 0 on each show to match the first item being
	 * pre-checked.
	 */
	int selectedIdx = 0;
	/**显示网点业务员列表*/
	private void showYwyList() {
		selectedIdx = 0;
		smArrays = new ArrayList<SingleChoiceItem>();
		for (int i = 0; i < ywyDatas.size(); i++) {
			SingleChoiceItem item = new SingleChoiceItem();
			item.setTitle(ywyDatas.get(i).getName());
			item.setChecked(i == 0);
			smArrays.add(item);
		}
		Dialog dlgChoice = new Dialog(this, R.style.dialog_transfer);
		dlgChoice.setContentView(R.layout.dlg_single_choice);
		WindowManager.LayoutParams lay = dlgChoice.getWindow().getAttributes();
		setParams(lay);
		((TextView) dlgChoice.findViewById(R.id.tv_title)).setText("请选择要查看的业务员");
		ListView lv = (ListView) dlgChoice
				.findViewById(R.id.lv_single_choice);
		singleAdapter = new SingleChoiceAdapter(this, smArrays,R.layout.item_user_choice);
		lv.setAdapter(singleAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unchecks every row except the tapped one, keeping exactly one checked.
				for (int i = 0; i < smArrays.size(); i++) {
					smArrays.get(i).setChecked(
							i == position);
				}
				singleAdapter.notifyDataSetChanged();
				selectedIdx = position;
			}
		});
		dlgChoice.findViewById(R.id.tv_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no salespeople, confirm does nothing.
						if(ywyDatas.isEmpty()){
							return;
						}
						Intent intent = new Intent(instance, BossOutstandingByYwyActivity.class);
						intent.putExtra("userId", ywyDatas.get(selectedIdx).getId());
						intent.putExtra("userName", ywyDatas.get(selectedIdx).getName());
						startActivity(intent);
					}

				});
		dlgChoice.show();
	}
	/**
	 * Sizes the dialog to the full screen width and to the screen height minus the top of the
	 * visible frame, e.g. a 1920-pixel screen with rect.top 72 gives a height of 1848.
	 */
	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}
	
	private void getOutstandings(final String creditId) {

		// A new thread per request. The callbacks never touch views directly; they send handler
		// messages, and onRequestFinally sends the close message that ends the dialog and the
		// pull.
		new Thread() {
			public void run() {
				mApi.getOutstandings_Boss(creditId, new IBasicInterface() {
					
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {

						// Only an OK result posts data; svrMsg is cast to ArrayList<Outstand> in
						// the handler, so it must be that type.
						if (resultCode == APIAnalysis.RESULT_OK) {
							handler.sendMessage(handler.obtainMessage(MSG_GET_OUTSTANDING_OK, svrMsg));
						}

					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars
								.nMessage(MSG_DisplayMessage, "msg",
										exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}

		}.start();

	}
}
