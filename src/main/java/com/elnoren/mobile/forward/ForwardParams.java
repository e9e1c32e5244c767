package com.elnoren.mobile.forward;

import com.elnoren.mobile.group.Attachment;

import java.util.List;

/**
 * How a forward is made: the attachments forwarded and the mode (2 forwards no single card).
 */
public class ForwardParams {

    private List<Attachment> attachmentList;
    private int forwardMode;

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public int getForwardMode() {
        return forwardMode;
    }

    public void setForwardMode(int forwardMode) {
        this.forwardMode = forwardMode;
    }
}
