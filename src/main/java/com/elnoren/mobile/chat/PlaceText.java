package com.elnoren.mobile.chat;

/**
 * The place a location message names: its text and the map page it links to.
 */
public class PlaceText {

    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
