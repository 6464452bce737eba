/*
 * Holds the report's values as strings: publishedTime, startTime and endTime beside start and end.
 * Each has a plain getter and setter, and no format is parsed or checked.
 */
package com.sm.bean;

/**
 * A competitor report: its times go to the report page, start and end are shown.
 */
public class JPhistory {
    private String publishedTime;
    private String startTime;
    private String start;
    private String endTime;
    private String end;

    public String getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(String publishedTime) {
        this.publishedTime = publishedTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
