/*
 * Records four independent boolean flags, orderClear, photoClear, gatherClear and xlscClear, each
 * false until its setter is called. Being Serializable lets the whole object be written with Java
 * serialization, for example into a Bundle.
 */
package com.sm.bean;

import java.io.Serializable;

public class Taskstate implements Serializable {

	boolean  orderClear;
	boolean  photoClear;
	boolean  gatherClear;
	boolean  xlscClear;
	
	
	public boolean isOrderClear() {
		return orderClear;
	}
	public void setOrderClear(boolean orderClear) {
		this.orderClear = orderClear;
	}
	public boolean isPhotoClear() {
		return photoClear;
	}
	public void setPhotoClear(boolean photoClear) {
		this.photoClear = photoClear;
	}
	public boolean isGatherClear() {
		return gatherClear;
	}
	public void setGatherClear(boolean gatherClear) {
		this.gatherClear = gatherClear;
	}
	public boolean isXlscClear() {
		return xlscClear;
	}
	public void setXlscClear(boolean xlscClear) {
		this.xlscClear = xlscClear;
	}

	
}
