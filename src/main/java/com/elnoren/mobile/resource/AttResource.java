package com.elnoren.mobile.resource;

import java.io.Serializable;

/**
 * A resource carried by an attachment (type 11): its content JSON.
 */
public class AttResource implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }
}
