/*
 * Abstract listener for ApiUtil requests; subclasses must implement every event except onLoading,
 * which does nothing by default.
 */
package com.sm.http;

import com.lidroid.xutils.exception.HttpException;

public abstract class ICallBack {
	public abstract void onStart();

	public abstract void onSuccess(String rtn);

	public abstract void onFailure(HttpException e, String msg);

	public abstract void onFinish();

	public void onLoading(long total, long current, boolean isUploading) {

	};
}
