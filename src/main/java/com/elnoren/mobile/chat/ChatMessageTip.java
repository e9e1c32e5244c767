package com.elnoren.mobile.chat;

import android.content.Context;

/**
 * A tip shown in the middle of a conversation instead of a message bubble. Its text is msg
 * (type 1: HTML with links); without it, types 2 and 3 tell that a user entered or left the
 * course.
 */
public class ChatMessageTip {

    private String msg;
    private int type;
    private String showUserId;
    private String showDefaultUserName;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShowUserId(String showUserId) {
        this.showUserId = showUserId;
    }

    public void setShowDefaultUserName(String showDefaultUserName) {
        this.showDefaultUserName = showDefaultUserName;
    }

    /** The text the tip builds itself, or null when it has none. */
    public CharSequence createMsg(Context context) {
        String name = showDefaultUserName != null ? showDefaultUserName : showUserId;
        if (name == null) {
            return null;
        }
        if (type == 2) {
            return name + " 进入了课堂";
        } else if (type == 3) {
            return name + " 离开了课堂";
        }
        return null;
    }
}
