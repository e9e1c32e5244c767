package com.elnoren.mobile.contacts;

import java.util.List;

/**
 * One of the user's contact groups; as the server lists it, with its members.
 */
public class PersonGroup {

    private int id;
    private String name;
    private List<ContactPersonInfo> members;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ContactPersonInfo> getMembers() {
        return members;
    }
}
