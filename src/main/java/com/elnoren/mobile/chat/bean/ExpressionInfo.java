package com.elnoren.mobile.chat.bean;

/**
 * A sticker: its id in messages, its resource name and drawable.
 */
public class ExpressionInfo {

    private final String id;
    private final String resName;
    private final int resId;

    public ExpressionInfo(String id, String resName, int resId) {
        this.id = id;
        this.resName = resName;
        this.resId = resId;
    }

    public String getId() {
        return id;
    }

    public String getResName() {
        return resName;
    }

    public int getResId() {
        return resId;
    }
}
