/*
 * Inner payload of YwyListResp, which turns the "data" array inside "info" into a list of Ywy
 * items.
 */
package com.sm.http.response.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sm.bean.Ywy;

import java.util.ArrayList;

public class YwyListData {

	@Expose
	@SerializedName("data")
	private ArrayList<Ywy> list;

	public ArrayList<Ywy> getList() {
		return list;
	}

	public void setList(ArrayList<Ywy> list) {
		this.list = list;
	}

}
