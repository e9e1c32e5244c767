package com.elnoren.mobile.resource;

/**
 * A group topic of a resource list: its title.
 */
public class ResTopic {

    private String title;

    public String getTitle() {
        return title;
    }

}
