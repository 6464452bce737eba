package com.sm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A key and a shown value (salesman id and name, area id and name, photo label and URL ...).
 */
public class KeyValue {
    @SerializedName("id") private String key;
    @SerializedName("area_name") private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
