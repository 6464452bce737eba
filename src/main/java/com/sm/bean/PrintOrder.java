/*
 * Carries the data for one printed order between Android components by implementing Parcelable.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order, and
 * Android calls that constructor through CREATOR when it rebuilds an instance. The two product
 * lists travel as Java-serialized objects, and every other field is a String except the int type.
 */
package com.sm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PrintOrder implements Parcelable {
	String company;
	String orderId;
	String shopName;
	String time;
	ArrayList<PrintProduct> productData;
	ArrayList<PrintProduct> cxpData;

	String totalNum;
	String totoalMoney;
	String actualMoney;
	String arrearsMoney;

	/**
	 * type has no getter or setter; only the public constructor or a read from a parcel sets it.
	 */
	int type;

	String ywy;
	String tel;

	/**
	 * type is the last argument, after ywy and tel, even though it is declared before them.
	 */
	public PrintOrder(String company, String orderId, String shopName,
			String time, ArrayList<PrintProduct> productData, ArrayList<PrintProduct> cxpData,
			String totalNum,String totoalMoney,String actualMoney, String arrearsMoney,
			String ywy,String tel, int type) {
		super();
		this.company = company;
		this.orderId = orderId;
		this.shopName = shopName;
		this.time = time;
		this.productData = productData;
		this.cxpData = cxpData;
		this.totalNum = totalNum;
		this.totoalMoney = totoalMoney;
		this.actualMoney = actualMoney;
		this.arrearsMoney = arrearsMoney;
		this.ywy = ywy;
		this.tel = tel;
		this.type = type;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<PrintProduct> getProductData() {
		return productData;
	}

	public void setProductData(ArrayList<PrintProduct> productData) {
		this.productData = productData;
	}

	public ArrayList<PrintProduct> getCxpData() {
		return cxpData;
	}

	public void setCxpData(ArrayList<PrintProduct> cxpData) {
		this.cxpData = cxpData;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
	
	

	public String getTotoalMoney() {
		return totoalMoney;
	}

	public void setTotoalMoney(String totoalMoney) {
		this.totoalMoney = totoalMoney;
	}

	public String getActualMoney() {
		return actualMoney;
	}

	public void setActualMoney(String actualMoney) {
		this.actualMoney = actualMoney;
	}

	public String getArrearsMoney() {
		return arrearsMoney;
	}

	public void setArrearsMoney(String arrearsMoney) {
		this.arrearsMoney = arrearsMoney;
	}

	public String getYwy() {
		return ywy;
	}

	public void setYwy(String ywy) {
		this.ywy = ywy;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Override
	public int describeContents() {
		// Zero means no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(company);
		dest.writeString(orderId);
		dest.writeString(shopName);
		dest.writeString(time);
		// writeSerializable serializes the whole ArrayList, so every PrintProduct in it must be
		// Serializable or the write throws.
		dest.writeSerializable(productData);
		dest.writeSerializable(cxpData);
		
		dest.writeString(totalNum);
		dest.writeString(totoalMoney);
		dest.writeString(actualMoney);
		dest.writeString(arrearsMoney);
		
		dest.writeString(ywy);
		dest.writeString(tel);
		// type is written last. Moving any write without moving the matching read in the Parcel
		// constructor makes every later field come back wrong.
		dest.writeInt(type);
	}

	public static final Creator<PrintOrder> CREATOR = new Creator<PrintOrder>() {

		@Override
		public PrintOrder createFromParcel(Parcel source) {
			return new PrintOrder(source);
		}

		@Override
		public PrintOrder[] newArray(int size) {
			return new PrintOrder[size];
		}
	};

	private PrintOrder(Parcel in) {
		company = in.readString();
		orderId = in.readString();
		shopName = in.readString();
		time = in.readString();
		// The unchecked cast relies on an ArrayList of PrintProduct having been written at this
		// position. A null list written by writeSerializable reads back as null.
		productData = (ArrayList<PrintProduct>) in.readSerializable();
		cxpData = (ArrayList<PrintProduct>) in.readSerializable();
		
		totalNum=in.readString();
		totoalMoney=in.readString();		
		actualMoney=in.readString();		
		arrearsMoney=in.readString();
		
		ywy=in.readString();
		tel=in.readString();		
		type=in.readInt();
		
		
	}
}
