/*
 * Response model in which "info" is itself a JSON array of YwyPos entries, rather than an object
 * wrapping a data list.
 */
package com.sm.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sm.http.response.data.YwyPos;

import java.util.ArrayList;

public class YwyPosListResp extends BaseResp {

	@Expose
	@SerializedName("info")
	private ArrayList<YwyPos> info;

	public ArrayList<YwyPos> getInfo() {
		return info;
	}

	public void setInfo(ArrayList<YwyPos> info) {
		this.info = info;
	}

	

}
