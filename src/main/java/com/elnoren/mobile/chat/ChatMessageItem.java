package com.elnoren.mobile.chat;

import com.hyphenate.chat.EMMessage;

/**
 * One row of the conversation list: a message (or none, for a pure tip row) and what is shown
 * around it.
 */
public class ChatMessageItem {

    public EMMessage message;
    /** A line above the message, e.g. that the peer has not installed the app. */
    public String tip;
    /** A second line above the message: the divider before the first unread message. */
    public String tip2;
    public boolean showTime;
    /** The first message of today. */
    public boolean isTodayFirst;
    /** How the time is written (TimeFormatter.STYLE_*). */
    public int timeStyle;
}
