/*
 * Sends HTTP requests through one shared xUtils client and adapts its string callbacks to
 * ICallBack. Each helper wraps the caller's ICallBack in an HttpCallBack that forwards start,
 * progress, success and failure events. On success, onSuccess runs before onFinish. An
 * unknown-host or timeout failure also shows an SDToast through the application context.
 */
package com.sm.http;

import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.sm.open.SDToast;
import com.sm.ssd.SSDApplication;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ApiUtil {

	/**
	 * A shared static instance, so any configuration changed on it affects every request these
	 * helpers send.
	 */
	public static HttpUtils client = new HttpUtils();
	private static final HttpMethod TYPE = HttpMethod.POST;

	public static HttpHandler<String> post(String endpoint,
			ICallBack callback) {
		return client
				.send(TYPE, endpoint, new HttpCallBack(callback));
	}

	public static HttpHandler<String> post(String endpoint,
			RequestParams params, ICallBack callback) {
		return client.send(TYPE, endpoint, params, new HttpCallBack(callback));
	}

	public static HttpHandler<String> get(String endpoint,
			RequestParams params, ICallBack callback) {
		return client.send(HttpMethod.GET, endpoint, params,
				new HttpCallBack(callback));
	}

	public static class HttpCallBack extends RequestCallBack<String> {
		ICallBack callBack;

		public HttpCallBack(ICallBack cb) {
			this.callBack = cb;
		}

		@Override
		public void onStart() {
			LogUtils.d("send->" + getRequestUrl());
			callBack.onStart();
		}

		@Override
		public void onSuccess(ResponseInfo<String> rtn) {
			callBack.onSuccess(rtn.result);
			callBack.onFinish();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// onFinish runs before onFailure here, which is the reverse of the success path, so
			// callers should not expect onFailure to come before their finish handling.
			callBack.onFinish();
			callBack.onFailure(error, msg);
			// Only these two causes produce a toast; SDToast turns them into user messages by
			// finding Timeout or Host in the exception name.
			if (error.getCause() instanceof UnknownHostException) {
				SDToast.makeText(SSDApplication.getApplication(),
						"java.net.UnknownHostException", Toast.LENGTH_SHORT);
			} else if (error.getCause() instanceof SocketTimeoutException) {
				SDToast.makeText(SSDApplication.getApplication(),
						"java.net.SocketTimeoutException", Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			callBack.onLoading(total, current, isUploading);
		}
	}

}
