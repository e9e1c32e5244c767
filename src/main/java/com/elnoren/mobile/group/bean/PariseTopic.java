/*
 * Holds a praised topic's title, text, creator name, images and attachments, each exposed only by
 * a getter.
 */
package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.TopicImage;

import java.util.List;

/**
 * A praised topic, as a praise notice carries it.
 */
public class PariseTopic {

    private String title;
    private String content;
    private String creatorName;
    /**
     * Images sit under content_imgs here, where the note, reply and notice classes use imgData.
     * Code that handles several praise kinds must read both names.
     */
    private List<TopicImage> content_imgs;
    private List<Attachment> attachment;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }
}
