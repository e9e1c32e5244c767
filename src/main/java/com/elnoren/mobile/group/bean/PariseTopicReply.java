/*
 * Read-only holder of a reply's text, creator name, images and attachments: the class has no
 * setters or constructor that fills them, so each getter returns null until the fields are set
 * from outside.
 */
package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.TopicImage;

import java.util.List;

/**
 * A praised reply to a topic.
 */
public class PariseTopicReply {

    private String content;
    private String creatorName;
    private List<TopicImage> imgData;
    private List<Attachment> attachment;

    public String getContent() {
        return content;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public List<TopicImage> getImgData() {
        return imgData;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }
}
