package com.elnoren.mobile.resource;

/**
 * A unit the home tab can show: its name, home page, unit code and how many units the user has.
 * The chosen one is kept as JSON in the "inviteUnit" preferences under "json".
 */
public class InviteUnit {

    private String displayname;
    private String weburl;
    private String dwcode;
    private int size;

    public String getDisplayname() {
        return displayname;
    }

    public String getWeburl() {
        return weburl;
    }
}
