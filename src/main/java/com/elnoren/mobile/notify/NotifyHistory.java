/*
 * A plain holder with a getter and a setter for each of its five fields. json is a string and
 * updateTime a long. No field is checked, and none gets a default beyond Java's null and zero.
 */
package com.elnoren.mobile.notify;

/**
 * One stored notification of a user, keyed by user id, id and target type.
 */
public class NotifyHistory {

    private String userId;
    private String id;
    private int targetType;
    private String json;
    private long updateTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
