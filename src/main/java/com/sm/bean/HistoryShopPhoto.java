/*
 * Pairs a published time string with a list of KeyValue photo entries. The setter stores the given
 * list itself, so later changes to that list show through the getter.
 */
package com.sm.bean;

import java.util.ArrayList;

public class HistoryShopPhoto {

	private String publishedDT;
	private ArrayList<KeyValue> photoInfos;
	public String getPublishedDT() {
		return publishedDT;
	}
	public void setPublishedDT(String publishedDT) {
		this.publishedDT = publishedDT;
	}
	public ArrayList<KeyValue> getPhotoInfos() {
		return photoInfos;
	}
	public void setPhotoInfos(ArrayList<KeyValue> photoInfos) {
		this.photoInfos = photoInfos;
	}
	
	
}
