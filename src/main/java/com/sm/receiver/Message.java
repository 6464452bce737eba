package com.sm.receiver;

/**
 * JPush custom message; msg_content carries a Command as JSON.
 */
public class Message {
    private String msg_content;

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }
}
