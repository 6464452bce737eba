package com.sm.http.response.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product brand (Gson, expose-only); the name equals the products' b_name.
 */
public class Brand {
    @Expose @SerializedName("b_name") private String name;

    public String getName() {
        return name;
    }
}
