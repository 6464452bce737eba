/*
 * Runs as a one-shot started service. Each onStartCommand first restores its settings from stored
 * values and arms a single alarm refreshTime ahead, aimed at UploadReceiver. Only after that does
 * it decide whether to upload. Because the alarm is set before the login and work-hours checks,
 * the next broadcast is scheduled even when no upload happens. An upload asks LocationUtil for a
 * fix and posts it with ApiUtil, and each ending path shown here stops the service with its own
 * startId.
 */
package com.sm.http;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.sm.baidu.LocationUtil;
import com.sm.ssd.SSDApplication;
import com.sm.ssd.ui.Vars;

/**
 * Background position report of the salesman. Each start schedules the next ACTION_GET_LBS
 * broadcast after refreshTime and, inside working hours (startTime..endTime, "HH:mm"), uploads
 * one location fix to user_position_add.php; then the service stops.
 */
public class LocationService extends Service {

	public static String startTime;
	public static String endTime;
	/**
	 * Held in milliseconds; 0 or less means no alarm is scheduled.
	 */
	public static long refreshTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// After a process restart the statics are empty: read what ZRQY2Activity and Login saved.
		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime) || refreshTime <= 0) {
			startTime = Vars.getLiteValue(this, "start_time");
			endTime = Vars.getLiteValue(this, "end_time");
			try {
				// return_time is stored in minutes: "15" gives 15 * 60 * 1000 = 900000 ms. A
				// missing value defaults to "0", which leaves no alarm set.
				refreshTime = Long.parseLong(Vars.getLiteValue(this, "return_time", "0")) * 60 * 1000;
			} catch (NumberFormatException e) {
				// A non-numeric setting turns the alarm off instead of crashing the service.
				refreshTime = 0;
			}
		}
		// The base URL is restored in the same way, because no upload can be addressed without it.
		if (TextUtils.isEmpty(Vars.URL_BASE))
			Vars.URL_BASE = Vars.getLiteValue(this, "baseurl");

		if (refreshTime > 0) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Addressed to UploadReceiver too, so that the broadcast also arrives on API 26+.
			Intent intentToFire = new Intent(this, UploadReceiver.class);
			intentToFire.setAction(UploadReceiver.ACTION_GET_LBS);
			// The same intent and request code 0 are used on every start, so each new alarm
			// replaces the pending one instead of stacking beside it.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);
			// set() is one-shot, so each start must arm the next alarm. ELAPSED_REALTIME_WAKEUP
			// counts time since boot, including sleep, and wakes the device; on newer API levels
			// the system may deliver the alarm late.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + refreshTime, alarmIntent);
		}

		if (SSDApplication.mUSER == null || TextUtils.isEmpty(Vars.URL_BASE) || !isWorkTime()) {
			stopSelf(startId);
			// START_NOT_STICKY: if the process is killed, the system does not restart the service
			// on its own.
			return START_NOT_STICKY;
		}
		new LocationUtil(this).requestLocation(new LocationUtil.AddressListener() {
			@Override
			public void onReciveAddress(BDLocation location) {
				// The user may have logged out while the fix was pending, so the check is repeated
				// here.
				if (location == null || SSDApplication.mUSER == null) {
					stopSelf(startId);
					return;
				}
				uploadPosition(location, startId);
			}
		});
		return START_NOT_STICKY;
	}

	private void uploadPosition(BDLocation location, final int startId) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", SSDApplication.mUSER.getId());
		// jingdu carries the longitude and weidu the latitude, the same keys that YwyPos reads
		// back.
		params.addQueryStringParameter("jingdu", String.valueOf(location.getLongitude()));
		params.addQueryStringParameter("weidu", String.valueOf(location.getLatitude()));
		ApiUtil.post(Vars.URL_BASE + "user_position_add.php", params, new ICallBack() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String rtn) {
				LogUtils.d("位置上传->" + rtn);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				LogUtils.e(msg, e);
			}

			@Override
			public void onFinish() {
				// Stopping in onFinish covers success and failure alike. stopSelf(startId) leaves
				// the service running if a newer start has arrived in the meantime.
				stopSelf(startId);
			}
		});
	}

	private static boolean isWorkTime() {
		int start = minutes(startTime), end = minutes(endTime);
		if (start < 0 || end < 0)
			return false;
		int now = minutes(Vars.getCurrentDateTime(System.currentTimeMillis(), "HH:mm"));
		// Both ends are inclusive and fall on the same day. With start "08:30" (510) and end
		// "18:00" (1080), 18:00 uploads and 18:01 does not; a span that crosses midnight, such as
		// 22:00 to 06:00, never matches.
		return now >= start && now <= end;
	}

	/** "HH:mm" to minutes of the day, or -1. */
	private static int minutes(String hhmm) {
		if (TextUtils.isEmpty(hhmm))
			return -1;
		String[] parts = hhmm.trim().split(":");
		try {
			// A missing minute part counts as 0, so "9" gives 540 and "08:30" gives 510; an empty
			// hour part throws and yields -1.
			return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
