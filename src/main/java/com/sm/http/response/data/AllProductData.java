package com.sm.http.response.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sm.bean.Product;

import java.util.ArrayList;

/**
 * The info of product_list_two.php (Gson, expose-only): the products and the brands
 * they are grouped by.
 */
public class AllProductData {
    @Expose @SerializedName("data") private ArrayList<Product> list;
    @Expose @SerializedName("brand") private ArrayList<Brand> brand;

    public ArrayList<Product> getList() {
        return list;
    }

    public ArrayList<Brand> getBrand() {
        return brand;
    }
}
