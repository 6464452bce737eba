/*
 * Response model that reads the "info" object as YwyListData, which in turn holds the Ywy list
 * under "data".
 */
package com.sm.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sm.http.response.data.YwyListData;

public class YwyListResp extends BaseResp {
	@Expose
	@SerializedName("info")
	private YwyListData data;

	public YwyListData getData() {
		return data;
	}

	public void setData(YwyListData data) {
		this.data = data;
	}

}
