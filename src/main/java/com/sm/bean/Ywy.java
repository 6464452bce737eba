/*
 * Gson maps id and u_truename into id and name; the setters also allow the object to be built by
 * hand.
 */
package com.sm.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A salesman (Gson, ywy_list.php).
 */
public class Ywy {
    @SerializedName("id") private String id;
    @SerializedName("u_truename") private String name;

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
}
