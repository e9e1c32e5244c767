package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * An image of a topic or a chat, by its address (a web address or a local file path).
 */
public class TopicImage implements Serializable {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
