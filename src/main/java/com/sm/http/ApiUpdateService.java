/*
 * Background retry of queued uploads: orders, display photos and check-ins. Screens put
 * UpdateAction entries into the static synchronized list through addUpdateAction. onStartCommand
 * sets or cancels a repeating alarm that broadcasts UploadReceiver.ACTION_SUBMIT_ORDER, depending
 * on autoUpdateChecked. onHandleIntent then posts each queued entry synchronously on the worker
 * thread and removes it depending on the outcome. It clears autoUpdateChecked once the list is
 * empty.
 */
package com.sm.http;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.sm.http.response.BaseResp;
import com.sm.ssd.SSDApplication;
import com.sm.ssd.ui.Vars;
import com.sm.util.FileUtils;
import com.sm.util.JsonUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApiUpdateService extends IntentService {

	public static class UpdateAction implements Serializable {

		public int action;
		public RequestParams params;

		public UpdateAction(int action, RequestParams params) {
			super();
			this.action = action;
			this.params = params;
		}

	}

	public static boolean autoUpdateChecked = false;

	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	/**
	 * 600 * 1000 ms, that is 10 minutes, between alarm repeats.
	 */
	long refreshTime = 600 * 1000;

	// Screens add on the main thread while the worker thread sends and removes.
	public static List<UpdateAction> actionQueryList = Collections.synchronizedList(new ArrayList<UpdateAction>());

	public ApiUpdateService() {
		super("ApiUpdateService");
	}

	public ApiUpdateService(String name) {
		super(name);
	}

	HttpUtils client;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.d("ApiUpdateService-onCreat");
		client = new HttpUtils(75 * 1000);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		String ALARM_ACTION = UploadReceiver.ACTION_SUBMIT_ORDER;
		Intent intentToFire = new Intent(ALARM_ACTION);
		alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d("ApiUpdateService-onStartCommand");
		// When the flag is on, the first alarm fires 10 minutes from now and then repeats roughly
		// every 10 minutes, with inexact timing. When it is off, any pending alarm is cancelled.
		if (autoUpdateChecked) {
			int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
			long timeToRefresh = SystemClock.elapsedRealtime() + refreshTime;
			alarmManager.setInexactRepeating(alarmType, timeToRefresh, refreshTime, alarmIntent);
		} else {
			alarmManager.cancel(alarmIntent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// size is a snapshot, so entries added while the loop runs wait for the next pass. Each
		// removal decrements both size and i, so the entry that shifts into slot i is not skipped.
		// For example, with [A, B], if A succeeds, i returns to 0 and B is sent.
		int size = actionQueryList.size();
		if (size == 0)
			autoUpdateChecked = false;
		for (int i = 0; i < size; i++) {
			UpdateAction temp = actionQueryList.get(i);
			String url = null;
			// 0: 订单, 1: 拍陈列, 2: 签到
			switch (temp.action) {
			case 0:
				url = Vars.URL_BASE + "submit_order.php";
				LogUtils.d("后台提交订单");
				break;
			case 1:
				url = Vars.URL_BASE + "pub_camera.php";
				break;

			case 2:
				url = Vars.URL_BASE + "user_check_add.php";
				break;
			default:
				break;
			}

			try {

				ResponseStream res = client.sendSync(HttpRequest.HttpMethod.POST, url, temp.params);
				// Only HTTP 200 together with res == 1 counts as done. A 200 reply with any other
				// res leaves the entry queued for the next pass.
				if (res.getStatusCode() == 200) {
					String json = res.readString();
					BaseResp resp = JsonUtil.fromJson(json, BaseResp.class);
					if (resp != null && resp.getRes() == 1) {
						parseResult(temp.action);
						actionQueryList.remove(temp);
						size--;
						i--;
						if (size == 0)
							autoUpdateChecked = false;
					}
				} else {
					// On a non-200 status, check-ins and photos are dropped, but orders (action 0)
					// stay queued.
					if (temp.action != 0) {
						actionQueryList.remove(temp);
						size--;
						i--;
						if (size == 0)
							autoUpdateChecked = false;
					}

				}
			} catch (HttpException e) {
				LogUtils.e("update-", e);
				// After a network or HTTP exception, only photo uploads are dropped. Orders and
				// check-ins remain for a retry.
				if (temp.action == 1) {
					actionQueryList.remove(temp);
					size--;
					i--;
					if (size == 0)
						autoUpdateChecked = false;
				}
			} catch (IOException e) {
				LogUtils.e("update-", e);
				if (temp.action == 1) {
					actionQueryList.remove(temp);
					size--;
					i--;
					if (size == 0)
						autoUpdateChecked = false;
				}
			}
		}

	}

	private void parseResult(int action) {
		switch (action) {
		case 0:
			LogUtils.d("提交订单ok");
			break;
		case 1:
			// After a successful photo upload, the local /ssd/ folder on external storage is
			// deleted and the shared photo list is cleared. A check-in deletes the same folder.
			FileUtils.delFolder(Environment.getExternalStorageDirectory() + "/ssd/");
			SSDApplication.mPhotoSorts.clear();
			LogUtils.d("提交拍陈列ok");
			break;

		case 2:
			LogUtils.d("提交签到ok");
			FileUtils.delFolder(Environment.getExternalStorageDirectory() + "/ssd/");

			break;
		default:
			break;

		}

	}

	public static void addUpdateAction(UpdateAction updateAction) {
		// contains relies on equals, which UpdateAction does not override, so only the very same
		// instance is skipped as a duplicate.
		if (!actionQueryList.contains(updateAction))
			actionQueryList.add(updateAction);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtils.d("ApiUpdateService-onStart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d("ApiUpdateService-onDestroy");
	}

}
