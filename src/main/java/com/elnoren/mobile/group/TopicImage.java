package com.elnoren.mobile.group;

/**
 * An image of a topic or reply: litimg is its small version's address.
 */
public class TopicImage {

    private String litimg;

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }
}
