package com.sm.receiver;

import com.google.gson.annotations.SerializedName;

/**
 * JPush options: how long, in seconds, an offline message is kept.
 */
public class Options {
    @SerializedName("time_to_live") private int time;

    public void setTime(int time) {
        this.time = time;
    }
}
