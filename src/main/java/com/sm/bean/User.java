/*
 * Holds the logged-in user as read from the login reply, with domain and DBid kept as request
 * context and basic attached later. Because User is Serializable, it can be stored or passed whole
 * between screens. For that to succeed, basic must itself be serializable once it is set.
 */
package com.sm.bean;

import java.io.Serializable;

/**
 * A logged-in salesman or boss. domain is the base URL from the login reply; basic comes later
 * from the shop list.
 */
public class User implements Serializable {
    private String id;
    private String username;
    private String password;
    private String tel;
    private String groupid;
    private String name;
    private String domain;
    private String DBid;
    /**
     * Null until it is set from the shop list, so code that reads it earlier must handle null.
     */
    private Basic basic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDBid() {
        return DBid;
    }

    public void setDBid(String DBid) {
        this.DBid = DBid;
    }

    public Basic getBasic() {
        return basic;
    }

    public void setBasic(Basic basic) {
        this.basic = basic;
    }
}
