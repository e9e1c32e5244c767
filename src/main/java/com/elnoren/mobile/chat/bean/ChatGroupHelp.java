/*
 * A plain mutable holder of a group's id, its members as one string and a member count;
 * membersSize is set on its own and is not derived from members here.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A group's help record: its id and members.
 */
public class ChatGroupHelp {

    private String id;
    private String members;
    private int membersSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public int getMembersSize() {
        return membersSize;
    }

    public void setMembersSize(int membersSize) {
        this.membersSize = membersSize;
    }
}
