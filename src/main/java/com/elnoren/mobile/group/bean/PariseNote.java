/*
 * Holds a praised note's title, text, creator name, images and attachments, each exposed by a
 * getter only.
 */
package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.TopicImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A praised note.
 */
public class PariseNote {

    private String title;
    private String content;
    private String creatorName;
    private List<TopicImage> imgData;
    /**
     * Typed as an ArrayList, not a List as in the other praise classes, so getAttachment hands
     * back that concrete type.
     */
    private ArrayList<Attachment> attachment;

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

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }
}
