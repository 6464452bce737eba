/*
 * Plain holder for five String fields, id, taskMoney, countMoney, bfb and userId, each with a
 * getter and setter and no conversion or checks.
 */
package com.sm.bean;

public class Task {

	String id;//唯一标识
	String taskMoney;
	String countMoney;
	String bfb;// 百分比
	String userId;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getTaskMoney() {
		return taskMoney;
	}
	public void setTaskMoney(String taskMoney) {
		this.taskMoney = taskMoney;
	}
	public String getCountMoney() {
		return countMoney;
	}
	public void setCountMoney(String countMoney) {
		this.countMoney = countMoney;
	}
	public String getBfb() {
		return bfb;
	}
	public void setBfb(String bfb) {
		this.bfb = bfb;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}


	
	

}
