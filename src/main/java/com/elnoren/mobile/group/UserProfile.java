package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A user's profile as the server gives it: its user id and name.
 */
public class UserProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
