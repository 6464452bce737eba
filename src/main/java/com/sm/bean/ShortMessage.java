/*
 * Carries one message for list and detail screens. Every field is set through its own setter and
 * none is checked or parsed, so datetime stays whatever text it was given.
 */
package com.sm.bean;

/**
 * A message between boss and salesman.
 */
public class ShortMessage {
    private String id;
    private String title;
    private String content;
    private String userId;
    private String userName;
    /**
     * Kept as text, so code that orders messages by time must parse it or rely on how its format
     * sorts as text.
     */
    private String datetime;
    private String sender;
    /**
     * Defaults to false, so a message whose read state is never set shows as unread.
     */
    private boolean readed;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
