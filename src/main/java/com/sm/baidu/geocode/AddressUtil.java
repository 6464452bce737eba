/*
 * Turns a point into a formatted address through the Baidu geocoder HTTP API and hands the text to
 * a listener. searchAddress stores the listener in a static field, then sends a GET through
 * ApiUtil with a callback. On success that callback gives the raw JSON to parseAddr, which reads
 * the address and calls whichever listener is stored at that moment. If a second search starts
 * before the first answer comes back, that answer reaches the newer listener.
 */
package com.sm.baidu.geocode;

import android.text.TextUtils;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.sm.http.ApiUtil;
import com.sm.http.ICallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressUtil {
	
	private static final String ak = "YOUR_BAIDU_AK";
	private static final String api = "http://api.map.baidu.com/geocoder/v2/";

	private static GeopointSearchListener gpListener;
	
	private static AddrSearchListener addrListener;
	
	public interface AddrSearchListener {
		void onReceiveSearchAddr(String addr);
	}
	
	public interface GeopointSearchListener {
		void onReceiveGeopoint(String geopoint);
	}
	
	public static void searchAddress(GeoPoint pt, AddrSearchListener addrListener) {
		AddressUtil.addrListener = addrListener;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("ak", ak);
		// Coordinates are E6 integers, so dividing by 1e6 gives degrees: 39915000 and 116404000
		// are sent latitude first as "39.915,116.404".
		params.addQueryStringParameter("location", String.valueOf(pt.getLatitudeE6()/1e6) + "," + String.valueOf(pt.getLongitudeE6()/1e6));
		LogUtils.d(String.valueOf(pt.getLatitudeE6()/1e6) + "," + String.valueOf(pt.getLongitudeE6()/1e6));
		params.addQueryStringParameter("output", "json");
		params.addQueryStringParameter("pois", "0");
		
		ApiUtil.get(api, params, new ICallBack() {

			@Override
			public void onSuccess(String result) {
				parseAddr(result);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			// A failure is dropped without calling the listener, so the caller gets no reply at
			// all.
			@Override
			public void onFailure(HttpException e, String s) {
			}			
		});
	}
	
	private static void parseAddr(String addrJson) {
		try {
			JSONObject json = new JSONObject(addrJson);
			int status = json.getInt("status");
			// Only status 0 with a non-empty formatted_address reaches the listener; a missing key
			// throws JSONException, which is only printed.
			if (status == 0) {
				JSONObject res = json.getJSONObject("result");
				String addr = res.getString("formatted_address");
				if (!TextUtils.isEmpty(addr)) {
					if (addrListener != null){
						LogUtils.d(addr);
						addrListener.onReceiveSearchAddr(addr);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
