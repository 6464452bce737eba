package com.sm.ssd;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: keeps `instance` while the activity lives, and registers it with the
 * application so that other screens can find it by simple class name.
 */
public class BaseActivity extends FragmentActivity {

	private static final long FAST_CLICK_INTERVAL = 800;

	protected BaseActivity instance;
	protected SSDApplication mApplication;
	private long lastClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mApplication = (SSDApplication) getApplication();
		mApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		mApplication.removeActivity(this);
		instance = null;
		super.onDestroy();
	}

	/**
	 * True when called again within 800 ms of the last call that returned false.
	 */
	protected boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (lastClickTime != 0 && time - lastClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
