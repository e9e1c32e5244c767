package com.elnoren.mobile.live;

import com.elnoren.mobile.chat.util.TimeFormatter;
import com.ndk.cxim.CXIMMessage;

/**
 * A row of the live chat: the message and whether its time (and date) shows above it.
 */
public class ChatMessageItem {
    private CXIMMessage message;
    private boolean showTime;
    private boolean showDate;

    public CXIMMessage getMessage() { return message; }
    public void setMessage(CXIMMessage message) { this.message = message; }
    public boolean isShowTime() { return showTime; }
    public void setShowTime(boolean showTime) { this.showTime = showTime; }
    public void setShowDate(boolean showDate) { this.showDate = showDate; }

    /** The date too when asked for, else only today's time of day. */
    public int getTimeFormat() {
        return showDate ? -1 : TimeFormatter.STYLE_CHAT;
    }
}
