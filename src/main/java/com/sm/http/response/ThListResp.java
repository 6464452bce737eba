/*
 * Response model that, unlike the info-wrapped responses, reads its list directly from the
 * top-level "data" array as thPro items.
 */
package com.sm.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sm.bean.thPro;

import java.util.ArrayList;

public class ThListResp extends BaseResp {

	@Expose
	@SerializedName("data")
	private ArrayList<thPro> list;

	public ArrayList<thPro> getList() {
		return list;
	}

	public void setList(ArrayList<thPro> list) {
		this.list = list;
	}

}
