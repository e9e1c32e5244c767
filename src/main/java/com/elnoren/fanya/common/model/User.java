package com.elnoren.fanya.common.model;

/**
 * The user of the course platform.
 */
public class User {

    private String puid;
    /** The user's id on the course platform. */
    public String userid;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
