package com.elnoren.mobile.resource;

/**
 * A web link of a resource list: its title, logo and address.
 */
public class ResWeb {

    private String resTitle;
    private String resLogo;
    private String resUrl;

    public String getResTitle() {
        return resTitle;
    }

    public String getResLogo() {
        return resLogo;
    }

    public String getResUrl() {
        return resUrl;
    }

}
