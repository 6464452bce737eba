/*
 * Inner payload of ShopStockResp: the "data" array under "info" is deserialized into a list of
 * ShopStock items.
 */
package com.sm.http.response.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sm.bean.ShopStock;

import java.util.ArrayList;

public class ShopStockData {

	@Expose
	@SerializedName("data")
	private ArrayList<ShopStock> list;

	public ArrayList<ShopStock> getList() {
		return list;
	}

	public void setList(ArrayList<ShopStock> list) {
		this.list = list;
	}

}
