package com.elnoren.mobile.user;

/**
 * The logged-in user.
 */
public class UserInfo {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
