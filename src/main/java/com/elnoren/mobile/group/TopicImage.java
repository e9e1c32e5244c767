package com.elnoren.mobile.group;

/**
 * An image of a topic, reply or chat: imgUrl is its address (a web address or a local file
 * path), litimg its small version's address.
 */
public class TopicImage implements java.io.Serializable {

    private String litimg;
    private String imgUrl;

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
