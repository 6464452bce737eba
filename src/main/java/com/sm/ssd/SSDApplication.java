package com.sm.ssd;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.util.LogUtils;
import com.sm.baidu.LocationUtil;
import com.sm.bean.PhotoSort;
import com.sm.bean.User;
import com.sm.receiver.Audience;
import com.sm.receiver.Command;
import com.sm.receiver.JPushSendData;
import com.sm.util.JsonUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The application: session state shared by all screens, the live-activity registry, and the JPush
 * position request/answer between boss and salesman phones.
 */
public class SSDApplication extends Application {

	private static final String JPUSH_API = "http://api.jpush.cn/v3/push";

	public static User mUSER;
	public static User mBOSS;
	public static String captureFilePath;
	public static ArrayList<PhotoSort> mPhotoSorts = new ArrayList<PhotoSort>();

	/** what=1, obj=Command, sent by JPushUserDefineReceiver. */
	public static Handler handler;
	public static onReceviedLocationListener listener;

	private static SSDApplication mApplication;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	public interface onReceviedLocationListener {
		void onReceviedLocation(Command cmd);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 1)
					return;
				Command cmd = (Command) msg.obj;
				// Command 3 without info is the boss asking for this salesman's position; with
				// info it is a salesman's answer.
				if (cmd.getId() == 3 && TextUtils.isEmpty(cmd.getInfo())) {
					if (mUSER != null)
						sendPosition(cmd.getUserId());
				} else if (listener != null) {
					listener.onReceviedLocation(cmd);
				}
			}
		};
		AppController.initAppController(this);
	}

	public static SSDApplication getApplication() {
		return mApplication;
	}

	void addActivity(Activity activity) {
		activities.add(activity);
	}

	void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * The most recently created live activity with this simple class name, or null.
	 */
	public Activity getActivityByName(String simpleClassName) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activity.getClass().getSimpleName().equals(simpleClassName))
				return activity;
		}
		return null;
	}

	/**
	 * Answers a position request: one fix, pushed back to the asker's alias (his phone).
	 */
	private static void sendPosition(final String bossTel) {
		new LocationUtil(mApplication).requestLocation(new LocationUtil.AddressListener() {
			@Override
			public void onReciveAddress(BDLocation location) {
				if (location == null || mUSER == null)
					return;
				Command cmd = new Command();
				cmd.setId(3);
				cmd.setUserId(mUSER.getTel());
				cmd.setInfo(JsonUtil.toJson(new GeoPoint((int) (location.getLatitude() * 1e6),
						(int) (location.getLongitude() * 1e6))));
				com.sm.receiver.Message msg = new com.sm.receiver.Message();
				msg.setMsg_content(JsonUtil.toJson(cmd));
				Audience audience = new Audience();
				audience.getAlias().add(bossTel);
				JPushSendData data = new JPushSendData();
				data.setPlatform("all");
				data.setAudience(audience);
				data.setMessage(msg);
				sendJpushData(JsonUtil.toJson(data));
			}
		});
	}

	/**
	 * POSTs a JPush v3 push object on a worker thread; the reply is only logged.
	 */
	public static void sendJpushData(final String json) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(JPUSH_API).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(15 * 1000);
					conn.setRequestProperty("Content-Type", "application/json");
					OutputStream out = conn.getOutputStream();
					out.write(json.getBytes("UTF-8"));
					out.close();
					LogUtils.d("jpush->" + conn.getResponseCode());
				} catch (IOException e) {
					LogUtils.e("jpush-", e);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}
}
