/*
 * Holds a praised note reply's text, name, images and attachments, each with a getter only.
 */
package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.TopicImage;

import java.util.List;

/**
 * A praised reply to a note.
 */
public class PariseNoteReply {

    private String content;
    private String name;
    private List<TopicImage> imgData;
    /**
     * Typed as List, not ArrayList as in PariseNote.
     */
    private List<Attachment> attachment;

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public List<TopicImage> getImgData() {
        return imgData;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }
}
