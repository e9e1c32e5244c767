package com.elnoren.fanya.common.model;

/**
 * The user of the course platform.
 */
public class User {

    private String puid;

    public String getPuid() {
        return puid;
    }
}
