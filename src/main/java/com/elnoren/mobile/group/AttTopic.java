package com.elnoren.mobile.group;

import java.io.Serializable;
import java.util.List;

/**
 * A group topic carried by an attachment (type 1): its id, title, text, images, share address,
 * writer and the group it is in.
 */
public class AttTopic implements Serializable {

    private int id;
    private String title;
    private String content;
    private List<String> images;
    private String shareUrl;
    private String creatorId;
    private String creatorName;
    private Group att_group;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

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

    public Group getAtt_group() {
        return att_group;
    }
}
