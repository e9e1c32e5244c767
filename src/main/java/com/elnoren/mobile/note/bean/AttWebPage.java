package com.elnoren.mobile.note.bean;

import java.io.Serializable;

/**
 * A web page carried by an attachment (type 25): its title and address.
 */
public class AttWebPage implements Serializable {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
