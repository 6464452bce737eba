/*
 * Blocking HTTP helpers built on a shared xUtils client. Each one builds RequestParams, sends a
 * POST with sendSync on the calling thread and parses the whole response body as a JSONObject.
 * Text fields go into the query string, and the sign-in and shop-creation helpers also attach one
 * image file as a body part. Network, I/O and parse errors reach the caller as exceptions.
 */
package com.sm.net;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

import org.json.JSONObject;

public class HttpActions {

	public static HttpUtils client = new HttpUtils();

	public static JSONObject httpPOST(String url, String[] keys, String[] values) throws Exception {
		RequestParams rp = new RequestParams();
		// Keys and values are paired by index, so values must be at least as long as keys; a null
		// keys array sends no parameters.
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				rp.addQueryStringParameter(keys[i], values[i]);
			}
		}
		ResponseStream responseStream = client.sendSync(HttpMethod.POST, url, rp);
		LogUtils.d("send->" + responseStream.getRequestUrl());
		return new JSONObject(responseStream.readString());
	}

	public static JSONObject httpSignIn(String url, String userId, String address, String bitmapPath, String createDT) throws Exception {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("user_id", userId);
		rp.addQueryStringParameter("publishedtime", createDT);
		rp.addQueryStringParameter("address", address);
		// Adding a File body parameter makes the request multipart; the field name carries the
		// index [0].
		rp.addBodyParameter("address_img[0]", new File(bitmapPath));
		return new JSONObject(client.sendSync(HttpMethod.POST, url, rp).readString());
	}

	public static JSONObject httpCreatShop(String url, String user_id, String s_name, String s_admin, String s_tel,
			String s_area, String s_address, String jingdu, String weidu,String area_id,String bitmapPath) throws Exception {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("user_id", user_id);
		rp.addQueryStringParameter("s_name", s_name);
		rp.addQueryStringParameter("s_admin", s_admin);
		rp.addQueryStringParameter("s_tel", s_tel);
		rp.addQueryStringParameter("s_area", s_area);
		rp.addQueryStringParameter("s_address", s_address);
		rp.addQueryStringParameter("jingdu", jingdu);
		rp.addQueryStringParameter("weidu", weidu);
		rp.addQueryStringParameter("area_id", area_id);
		rp.addBodyParameter("s_photo[0]", new File(bitmapPath));
		return new JSONObject(client.sendSync(HttpMethod.POST, url, rp).readString());
	}

}
