package com.elnoren.mobile.contacts;

/**
 * A person among the user's contacts: id, name, phone, email and a line that describes them
 * (their unit).
 */
public class ContactPersonInfo {

    private String uid;
    private String name;
    private String phone;
    private String email;
    private String showDesc;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getShowDesc() {
        return showDesc;
    }
}
