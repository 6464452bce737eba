/*
 * Base response model holding the integer result code read from the JSON key "res", which the
 * response subclasses inherit.
 */
package com.sm.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResp {

	@Expose
	@SerializedName("res")
	private int res;

	public int getRes() {
		return this.res;
	}

	public void setRes(int res) {
		this.res = res;
	}

}
