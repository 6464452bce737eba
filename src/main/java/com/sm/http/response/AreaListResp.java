/*
 * Response model that maps the "info" JSON object to AreaListData, alongside the inherited res
 * code.
 */
package com.sm.http.response;

import com.google.gson.annotations.SerializedName;
import com.sm.http.response.data.AreaListData;

public class AreaListResp extends BaseResp {
	@SerializedName("info")
	private AreaListData data;

	public AreaListData getData() {
		return data;
	}

	public void setData(AreaListData data) {
		this.data = data;
	}

}
