/*
 * Holds one advertisement's five fields as strings. Every field has a setter, but only the image
 * URL and the link have getters.
 */
package com.sm.bean;

/**
 * The boss home's banner ad: image URL and the link it opens.
 */
public class Advertisement {
    private String id;
    private String title;
    private String adUrl;
    private String createDT;
    private String moreUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setCreateDT(String createDT) {
        this.createDT = createDT;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }
}
