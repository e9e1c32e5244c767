/*
 * Holds a user's profile as the server sends it. Every field is private and has only a getter, so
 * the values come from whatever builds the object from the server's data, or from Java
 * deserialization. Callers cannot set them.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A user's profile as the server gives it: its ids, name and the contact details shown about it.
 */
public class UserProfile implements Serializable {

    /**
     * Fixed, so that an object serialized before fields were added or removed still reads back.
     * Changing it makes every earlier serialized profile fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String puid;
    private String name;
    private int sex;
    private String pic;
    private String fid;
    private String dept;
    private String phone;
    private String email;
    private String schoolname;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPuid() {
        return puid;
    }

    public int getSex() {
        return sex;
    }

    public String getPic() {
        return pic;
    }

    public String getFid() {
        return fid;
    }

    public String getDept() {
        return dept;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSchoolname() {
        return schoolname;
    }
}
