package com.elnoren.mobile.rss;

/**
 * A subscribed channel of a resource list: its owner, category name and logo.
 */
public class RssChannelInfo {

    private String videoOwner;
    private String cataName;
    private String logoUrl;

    public String getVideoOwner() {
        return videoOwner;
    }

    public String getCataName() {
        return cataName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

}
