/*
 * Holds one order's id, creation time, total price and entry and leave times, all as text, plus
 * its list of Product items, with no logic beyond getters and setters.
 */
package com.sm.bean;

import java.util.ArrayList;

public class Order {
	private String orderid;
	private String createdt;
	private String totalprice;
	private ArrayList<Product> products;
	private String timeEnter;
	private String timeLeft;

	public ArrayList<Product> getProducts() {
		return products;
	}

	/**
	 * The list is stored by reference, so edits the caller makes to it afterwards change this
	 * order's products.
	 */
	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getCreatedt() {
		return createdt;
	}

	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public String getTimeEnter() {
		return timeEnter;
	}

	public void setTimeEnter(String timeEnter) {
		this.timeEnter = timeEnter;
	}

	public String getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(String timeLeft) {
		this.timeLeft = timeLeft;
	}
	
	

}
