package com.elnoren.mobile.chat;

/**
 * The activities of a course the user has not viewed yet: how many, and for a single one, its
 * page (href) or, when it is a live, the live (description).
 */
public class NoFinishActiveInfo {

    private int count;
    private String href;
    private NoFinishLiveInfo description;

    public int getCount() {
        return count;
    }

    public String getHref() {
        return href;
    }

    public NoFinishLiveInfo getDescription() {
        return description;
    }
}
