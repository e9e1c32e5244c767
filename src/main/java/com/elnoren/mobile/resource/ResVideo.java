package com.elnoren.mobile.resource;

/**
 * A video series of a resource list: its title, series id and cover.
 */
public class ResVideo {

    private String title;
    private String seriesid;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getSeriesid() {
        return seriesid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

}
