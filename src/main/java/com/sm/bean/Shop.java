/*
 * Holds a shop for lists, maps and screens that pass it between activities. Sorting shops through
 * compareTo orders them by senquence in ascending order, which puts the nearest first when
 * senquence holds metres. The Parcelable side does not write fields one by one: writeToParcel puts
 * the whole object in as a Serializable and CREATOR reads it back. So every field, state included,
 * must stay serializable for a Shop to cross a parcel.
 */
package com.sm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.sm.enums.ShopState;

import java.io.Serializable;

/**
 * A shop. x is the longitude and y the latitude in degrees; senquence holds the distance in
 * metres, which is also the sort order. It travels as a Parcelable list extra, written as its
 * serialized form.
 */
public class Shop implements Serializable, Parcelable, Comparable<Shop> {
    private String id;
    private String name;
    private String bossname;
    private String tel;
    private String area;
    private String address;
    private String photoUrl;
    private String photopath;
    private String userid;
    private String province;
    private String city;
    private String district;
    private String ywy;
    private String stockMoney;
    /**
     * Both coordinates default to 0.0 when never set, which is a real point on the map rather than
     * a missing one.
     */
    private double x;
    private double y;
    private ShopState state;
    private boolean accpeted;
    private boolean recommended;
    /**
     * The default 0 makes a shop whose distance was never set sort before every measured shop.
     */
    private int senquence;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBossname() {
        return bossname;
    }

    public void setBossname(String bossname) {
        this.bossname = bossname;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getYwy() {
        return ywy;
    }

    public void setYwy(String ywy) {
        this.ywy = ywy;
    }

    public String getStockMoney() {
        return stockMoney;
    }

    public void setStockMoney(String stockMoney) {
        this.stockMoney = stockMoney;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public ShopState getState() {
        return state;
    }

    public void setState(ShopState state) {
        this.state = state;
    }

    public boolean isAccpeted() {
        return accpeted;
    }

    public void setAccpeted(boolean accpeted) {
        this.accpeted = accpeted;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public int getSenquence() {
        return senquence;
    }

    public void setSenquence(int senquence) {
        this.senquence = senquence;
    }

    @Override
    public int compareTo(Shop another) {
        // Integer.compare avoids the overflow that plain subtraction could cause. Example: 120
        // against 450 gives a negative result, so the 120 m shop comes first; equal values give 0
        // and leave their order to the sort.
        return Integer.compare(senquence, another.senquence);
    }

    /**
     * The text of the shop search popup rows.
     */
    @Override
    public String toString() {
        // A null name or address appears as the word "null", because string concatenation turns
        // null into that text.
        return name + "," + address;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries the Java serialization of the whole object rather than separate
        // fields, and flags are ignored, so adding a field needs no change here.
        dest.writeSerializable(this);
    }

    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel source) {
            // Reads back what writeToParcel wrote; the cast holds because this path only ever
            // writes Shop objects.
            return (Shop) source.readSerializable();
        }

        @Override
        public Shop[] newArray(int size) {
            // Only allocates the array; its elements stay null.
            return new Shop[size];
        }
    };
}
