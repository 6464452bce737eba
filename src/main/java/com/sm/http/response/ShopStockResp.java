/*
 * Response model that reads the "info" object as ShopStockData, whose "data" array holds the
 * ShopStock entries.
 */
package com.sm.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sm.http.response.data.ShopStockData;

public class ShopStockResp extends BaseResp {
	@Expose
	@SerializedName("info")
	private ShopStockData data;

	public ShopStockData getData() {
		return data;
	}

	public void setData(ShopStockData data) {
		this.data = data;
	}

}
