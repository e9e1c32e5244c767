/*
 * Holds the fields of a note carried inside an attachment, and is Serializable so it can be put
 * into an intent or bundle as it is. Only cid and title have setters; the other fields are only
 * read here.
 */
package com.elnoren.mobile.note;

import java.io.Serializable;
import java.util.List;

/**
 * A note carried by an attachment (type 2): its cid, title, plain text, images, share address and
 * writer.
 */
public class AttNote implements Serializable {

    private String cid;
    private String title;
    private String contentTxt;
    private List<String> images;
    private String shareUrl;
    private String creatorId;
    private String creatorName;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentTxt() {
        return contentTxt;
    }

    /**
     * Returns the held list itself, so changes made to it also change this note.
     */
    public List<String> getImages() {
        return images;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }
}
