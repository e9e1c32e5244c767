/*
 * A mutable record of where a conversation sits in the list: its id and type, an update and an
 * insert timestamp, the folder it belongs to, and two int flags. This class never interprets
 * status or isDelConversation; they are only stored and returned.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A conversation placed in the conversation list, and the folder it is in.
 */
public class ConversationItem {

    private String id;
    private int type;
    private long updateTime;
    private long insertTime;
    /**
     * Refers to a ConversationFolder id. Nothing here checks that the folder exists, and null is
     * accepted.
     */
    private String folderId;
    private int status;
    private int isDelConversation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsDelConversation() {
        return isDelConversation;
    }

    public void setIsDelConversation(int isDelConversation) {
        this.isDelConversation = isDelConversation;
    }
}
