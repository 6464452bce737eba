package com.sm.receiver;

/**
 * The JPush REST v3 push object.
 */
public class JPushSendData {
    private String platform;
    private Audience audience;
    private Message message;
    private Options options;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAudience(Audience audience) {
        this.audience = audience;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setOptions(Options options) {
        this.options = options;
    }
}
