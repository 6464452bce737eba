/*
 * Payload object inside AreaListResp's "info", holding the KeyValue entries from its "data" array.
 */
package com.sm.http.response.data;

import com.google.gson.annotations.SerializedName;
import com.sm.bean.KeyValue;

import java.util.ArrayList;

public class AreaListData {

	@SerializedName("data")
	private ArrayList<KeyValue> list;
	
	public ArrayList<KeyValue> getList() {
		return list;
	}

	public void setList(ArrayList<KeyValue> list) {
		this.list = list;
	}

}
