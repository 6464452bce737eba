package com.sm.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One Baidu location fix with its address: each requestLocation starts the client, reports the
 * first fix once to the listener, then stops the client.
 */
public class LocationUtil implements BDLocationListener {

	public interface AddressListener {
		void onReciveAddress(BDLocation location);
	}

	private LocationClient mLocClient;
	private AddressListener mListener;

	public LocationUtil(Context context) {
		mLocClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setAddrType("all");
		option.setScanSpan(0);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(this);
	}

	public void requestLocation(AddressListener l) {
		mListener = l;
		if (!mLocClient.isStarted())
			mLocClient.start();
		// A client that reported during start() is already stopped again.
		if (mLocClient.isStarted())
			mLocClient.requestLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		AddressListener l = mListener;
		if (l == null)
			return;
		mListener = null;
		mLocClient.stop();
		l.onReciveAddress(location);
	}
}
