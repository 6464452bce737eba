/*
 * Holds one product parsed from JSON with Gson, which maps server keys such as pro_name and
 * o_money onto fields through @SerializedName. A Gson instance built to require @Expose skips
 * unit, tempNum, tempNum2 and exBuyNumbers, so these are filled only through their setters.
 * Identity is the id alone: equals and hashCode both use it, so hashed collections treat products
 * with the same id as one.
 */
package com.sm.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sm.adapter.BaseModel;
import com.sm.ssd.ui.Vars;

import java.io.Serializable;
import java.util.ArrayList;

public class Product extends BaseModel implements Serializable {


	@Expose
	@SerializedName("id")
	String id;
	@Expose
	@SerializedName("neima")
	String innerCode;
	@Expose
	@SerializedName("pro_name")
	String name;
	@Expose
	@SerializedName("pro_spec")
	String spec;
	@Expose
	@SerializedName("pro_buys")
	String inprice;
	
	@Expose
	@SerializedName("o_money")
	String price;

	@Expose
	@SerializedName("pro_photo")
	String photoUrl;

	@Expose
	@SerializedName("pro_profile")
	String profile;

	@Expose
	@SerializedName("c_name")
	String kind;

	@Expose
	@SerializedName("shop_id")
	String exBelongShop;
	
	private String unit;
	
	private String tempNum;
	
	private String tempNum2;

	@Expose
	@SerializedName("num")
	String exNumbers;

	/**
	 * Starts as the text "0" rather than null, so it reads as zero until a setter changes it.
	 */
	private String exBuyNumbers = "0";

	@Expose
	@SerializedName("b_name")
	String brand;

	@Expose
	@SerializedName("is_pro_change")
	String isCanChange;

	@Expose
	@SerializedName("min_price")
	String minPrice;
	
	/**
	 * tj and barCod are primitives, so they stay 0 when the JSON has no is_tj or tiaoma key.
	 */
	@Expose
	@SerializedName("is_tj")
	int tj;
	
	@Expose
	@SerializedName("tiaoma")
	long barCod;
	
	
	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getName() {
		return name;
	}

	public int getTj() {
		return tj;
	}

	public void setTj(int tj) {
		this.tj = tj;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getInprice() {
		return inprice;
	}

	public void setInprice(String inprice) {
		this.inprice = inprice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Splits the comma-separated photo paths and prefixes each with the photo base URL.
	 * 
	 * @return the full photo URLs, or null if there is no photo
	 */
	public ArrayList<String> getPhotoUrls() {
		ArrayList<String> list = null;
		if (photoUrl != null) {
			list = new ArrayList<String>();
			// split drops trailing empty strings: "a.jpg,b.jpg," gives URL_PHOTO + "a.jpg" and
			// URL_PHOTO + "b.jpg", while an empty photoUrl gives a one-item list holding URL_PHOTO
			// alone.
			String[] array = photoUrl.split(",");
			for (int i = 0; i < array.length; i++) {
				list.add(Vars.URL_PHOTO + array[i]);
			}
		}

		return list;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getExBelongShop() {
		return exBelongShop;
	}

	public void setExBelongShop(String exBelongShop) {
		this.exBelongShop = exBelongShop;
	}

	public String getExNumbers() {
		return exNumbers;
	}

	public void setExNumbers(String exNumbers) {
		this.exNumbers = exNumbers;
	}

	public String getExBuyNumbers() {
		return exBuyNumbers;
	}

	public void setExBuyNumbers(String exBuyNumbers) {
		this.exBuyNumbers = exBuyNumbers;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getIsCanChange() {
		return isCanChange;
	}

	public void setIsCanChange(String isCanChange) {
		this.isCanChange = isCanChange;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// Only the ids are compared; price, counts and every other field are ignored, so two
		// products with the same id are equal even if the rest differs.
		Product p = (Product) o;
		return p.getId().equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public String getTempNum() {
		return tempNum;
	}

	public void setTempNum(String tempNum) {
		this.tempNum = tempNum;
	}

	public String getTempNum2() {
		return tempNum2;
	}

	public void setTempNum2(String tempNum2) {
		this.tempNum2 = tempNum2;
	}

	public String getInnerCode() {
		return innerCode;
	}

	public void setInnerCode(String innerCode) {
		this.innerCode = innerCode;
	}

	public long getBarCod() {
		return barCod;
	}

	public void setBarCod(long barCod) {
		this.barCod = barCod;
	}

	
}
