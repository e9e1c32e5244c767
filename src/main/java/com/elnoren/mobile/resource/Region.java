package com.elnoren.mobile.resource;

/**
 * A region (an app's space) of a resource list: its creator, name and the app's logo.
 */
public class Region {

    private String creatorName;
    private String name;
    private String appLogo;

    public String getCreatorName() {
        return creatorName;
    }

    public String getName() {
        return name;
    }

    public String getAppLogo() {
        return appLogo;
    }

}
