package com.sm.receiver;

/**
 * A JPush custom message between boss and salesman: id 3 asks for or answers with a position,
 * userId is the sender's phone and info the Gson text of a GeoPoint.
 */
public class Command {
    private int id;
    private String userId;
    private String info;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
