package com.elnoren.mobile.chat;

import java.io.Serializable;

/**
 * A course notice attached to a chat message. type 2 is shown as a tip; msgStatus 1 means it is
 * only kept on this device and never sent.
 */
public class AttChatCourse implements Serializable {

    private int type;
    private int msgStatus;
    private String title;
    private String subTitle;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
