/*
 * Takes a camera photo and the current address, then queues a sign-in upload and closes. The photo
 * path is kept in the static SSDApplication.captureFilePath: it is set when the camera starts,
 * emptied to "" on a cancelled result and nulled in onDestroy. Every onResume asks for a location,
 * and the callback stores bdLocation and posts a message to show the address. The sign-in button
 * needs a non-null path and a location. It reads the shown address, builds the request on a worker
 * thread, hands it to ApiUpdateService, and finishes this screen 100 ms later without waiting for
 * the upload.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.sm.api.APIs;
import com.sm.baidu.LocationUtil;
import com.sm.http.ApiUpdateService;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.util.ImageUtil;

import java.io.File;

/**
 * 打卡签到 详情
 */
public class PunchMoreActivity extends BaseActivity implements View.OnClickListener {

	final int MILLIS_OF_A_DAY = 24*60*60*1000;
	
	/**
	 * Passed to Vars.startCamera and matched in onActivityResult to recognise the photo result.
	 */
	final int RCODE_ACTION_IMAGE_CAPTURE = 0x0701;
	
	final int MSG_GET_IMAGE_CAPTURE_OK = 0x0702;
	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x0119;
	final int MSG_DisplayMessage = 0x0130;
	final int MSG_SIGN_IN = 0x0133;
	final int MSG_SIGN_IN_OK = 0x0134;
	final int MSG_GET_CURRENT_POSITION = 0x0137;
	final int MSG_GET_CURRENT_POSITION_OK = 0x0138;
	
	BitmapUtils bitmapUtil;
	
	private APIs mApi = null;
	Dialog dlgWaitting = null;
	ImageView ivPunchPhoto = null;
	TextView tvAddress = null;
	
	/**
	 * Stays null until the first location callback, and sign-in is refused while it is null.
	 */
	BDLocation bdLocation = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punch_more);
		
		mApi = new APIs();
		ivPunchPhoto = (ImageView) findViewById(R.id.iv_punch_photo);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		((TextView) findViewById(R.id.iv_common_title)).setText("打卡签到");
		
		bitmapUtil = new BitmapUtils(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		//获取 当前 地址
		handler.sendEmptyMessage(MSG_GET_CURRENT_POSITION);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, for any request code, sets the shared path to "" rather
		// than null.
		if(resultCode == RESULT_OK) {
			switch(requestCode){
			case RCODE_ACTION_IMAGE_CAPTURE:
				handler.sendEmptyMessage(MSG_GET_IMAGE_CAPTURE_OK);
				break;
			}
		}else
			SSDApplication.captureFilePath = "";
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.iv_punch_photo:
        	// The path is stored before the photo is taken, and a later OK result displays the
        	// file at this path; a null return means there is no storage to write to.
        	SSDApplication.captureFilePath = Vars.startCamera(this, RCODE_ACTION_IMAGE_CAPTURE);
        	if (SSDApplication.captureFilePath == null)
        		handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "请先正确装入存储卡"));
        	break;
        case R.id.pnl_puch_now:
        case R.id.btn_puch_now:
        	// Only null stops sign-in here; the empty path from a cancelled capture passes, and
        	// signIn then attaches no image.
        	if (SSDApplication.captureFilePath == null){
        		handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "操作被取消，请先拍照然后在签到"));
        		break;
        	}
        	if (bdLocation != null)
        		handler.sendEmptyMessage(MSG_SIGN_IN);
        	else
        		handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "操作被取消，获取到地址之后才能签到"));
            break;
        case R.id.iv_common_back:
        	// Clears the photo area before leaving.
        	resetView();
        	finish();
        	break;
		}
	}
	
	/**
	 * 签到
	 */
	private void signIn(final String userid, final String address, final String createDT) {
		// The user id, time and address go in the query string; the photo, if any, goes as a file
		// body part named "address_img[0]".
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("user_id", userid);
		rp.addQueryStringParameter("publishedtime", createDT);
		rp.addQueryStringParameter("address", address);
		// TextUtils.isEmpty is true for both null and "", so a cancelled capture sends no file.
		if (!TextUtils.isEmpty(SSDApplication.captureFilePath)){
			ImageUtil.getSmallBitmap(SSDApplication.captureFilePath);
			rp.addBodyParameter("address_img[0]", new File(SSDApplication.captureFilePath));
		}

		// No network call is made here; the request is added to ApiUpdateService's queue with type
		// code 2, and the service is then started to process it.
		ApiUpdateService.UpdateAction updateAction = new ApiUpdateService.UpdateAction(2, rp);
		ApiUpdateService.addUpdateAction(updateAction);
		ApiUpdateService.autoUpdateChecked = true;
		Intent startIntent = new Intent("com.sm.http.ApiUpdateService");   
		instance.startService(startIntent);
		// Posted from the worker thread; the screen closes whatever the outcome of the queued
		// upload.
		handler.sendEmptyMessageDelayed(MSG_SIGN_IN_OK, 100);
	}
	
	/**
	 * 恢复照片区域的原始状态
	 */
	private void resetView(){
		ivPunchPhoto.setBackgroundResource(R.drawable.cam_bg);
		ivPunchPhoto.setImageBitmap(null);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
			case MSG_Open_Progress:
				if (instance != null){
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
				SDToast.makeText(PunchMoreActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;
			case MSG_SIGN_IN: //获取 用户 签到
				// Read on the UI thread before the worker starts. If the location had no address
				// string, this is the failure text that tvAddress shows.
				final String address = tvAddress.getText().toString();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String createDT = Vars.getCurrentDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
						signIn(SSDApplication.mUSER.getId(), address, createDT);
					}
				});
				thread.start();
				
				//获取坐标点之后就算签到成功
				handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "签到成功!"));
				break;
			case MSG_SIGN_IN_OK:
				
				resetView();
				finish();
				break;
			case MSG_GET_CURRENT_POSITION: //定位 系统地址
				// A new LocationUtil is made for each request; its listener only stores the result
				// and posts, so the views are updated on the UI thread.
				LocationUtil locationUtil = new LocationUtil(instance);
				locationUtil.requestLocation(new LocationUtil.AddressListener() {
					@Override
					public void onReciveAddress(BDLocation location) {
						bdLocation = location;
						handler.sendEmptyMessage(MSG_GET_CURRENT_POSITION_OK);
					}
				});
				break;
			case MSG_GET_CURRENT_POSITION_OK:
				// A null location and an empty address string both show the failure text, but a
				// non-null location still lets sign-in proceed.
				if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getAddrStr()))
					tvAddress.setText(bdLocation.getAddrStr());
				else
					tvAddress.setText("定位失败!");
				break;
			case MSG_GET_IMAGE_CAPTURE_OK:
				try{
					// Loads the captured file into the photo view; errors are swallowed and leave
					// the old image.
					bitmapUtil.display((ImageView)findViewById(R.id.iv_punch_photo), SSDApplication.captureFilePath);
				}catch(Exception e){}
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy(){
		// Nulling, unlike the "" set on cancel, blocks sign-in on the next visit until a new photo
		// is taken.
		SSDApplication.captureFilePath = null;
		
		super.onDestroy();
	}
}
