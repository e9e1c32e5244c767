/*
 * Holds a praised special reply's title, text, creator name and images, each with a getter only.
 */
package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.TopicImage;

import java.util.List;

/**
 * A praised reply in a special (a collection of topics).
 */
public class PariseSpecialReply {

    private String title;
    private String content;
    private String creatorName;
    /**
     * Unlike the topic and note classes, this class has no attachment field.
     */
    private List<TopicImage> imgData;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public List<TopicImage> getImgData() {
        return imgData;
    }
}
