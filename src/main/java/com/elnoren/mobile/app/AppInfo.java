package com.elnoren.mobile.app;

/**
 * An app of a resource list: its author, description and logo.
 */
public class AppInfo {

    private String author;
    private String description;
    private String logoUrl;

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

}
