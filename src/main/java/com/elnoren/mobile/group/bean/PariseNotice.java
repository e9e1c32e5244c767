/*
 * Holds a praised notice's text, name, images and attachment list. PariseNoticeReply takes all of
 * them as they are.
 */
package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.TopicImage;

import java.util.List;

/**
 * A praised notice; its attachments are counted only.
 */
public class PariseNotice {

    private String content;
    private String name;
    private List<TopicImage> imgData;
    /**
     * A raw List with no element type, so its items are reachable only as Object. The size is the
     * part callers can rely on.
     */
    private List list_attachment;

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public List<TopicImage> getImgData() {
        return imgData;
    }

    public List getList_attachment() {
        return list_attachment;
    }
}
