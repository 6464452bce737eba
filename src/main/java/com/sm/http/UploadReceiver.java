/*
 * Broadcast receiver that turns two custom actions into service starts: the order-submit action
 * starts ApiUpdateService and the location action starts LocationService. Other actions start
 * nothing but are still logged.
 */
package com.sm.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;

public class UploadReceiver extends BroadcastReceiver {

	/**
	 * These public strings are the action names that senders must broadcast to reach either branch
	 * below.
	 */
	public static String ACTION_SUBMIT_ORDER = "com.sm.ssd.ACTION_SUBMIT_ORDER";
	public static String ACTION_GET_LBS = "com.sm.ssd.ACTION_GET_LBS";
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		this.context = context;

		if (action.equals(ACTION_SUBMIT_ORDER)) {
			Intent uploadService = new Intent(context,ApiUpdateService.class);
			context.startService(uploadService);
		
		} else if(action.equals(ACTION_GET_LBS)){
			Intent gpsService = new Intent(context,LocationService.class);
			context.startService(gpsService);
			
		}
		LogUtils.d("ApiUpdateReceiver->onReceive");
	}

}
