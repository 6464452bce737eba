package com.sm.bean;

/**
 * A display photo category; filePath is the photo taken for it, empty when there is none.
 */
public class PhotoSort {
    private String id;
    private String title;
    private String filePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
