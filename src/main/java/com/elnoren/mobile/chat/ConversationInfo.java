package com.elnoren.mobile.chat;

import com.fanzhou.common.JsonHelper;

/**
 * What the conversation list shows of a conversation, kept as JSON in the conversation's ext:
 * its id, picture, title and type (11: a course's group chat, with its course).
 */
public class ConversationInfo {

    private String id;
    private String pic;
    private String title;
    private int type;
    private ChatCourseInfo chatCourseInfo;

    public void setId(String id) {
        this.id = id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    public String toJsonStr() {
        return JsonHelper.getInstance().toJson(this);
    }
}
