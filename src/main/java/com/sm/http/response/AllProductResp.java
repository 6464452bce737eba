/*
 * Gson response model that adds the payload under the JSON key "info", read as AllProductData, to
 * the res code inherited from BaseResp.
 */
package com.sm.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sm.http.response.data.AllProductData;

public class AllProductResp extends BaseResp {
	@Expose
	@SerializedName("info")
	private AllProductData data;

	public AllProductData getData() {
		return data;
	}

	public void setData(AllProductData data) {
		this.data = data;
	}

}
