package com.elnoren.mobile.chat.event;

import android.content.Context;

/**
 * Posted on the event bus when a voice call record is tapped: the screen it came from asks for a
 * voice chat.
 */
public class VoiceChatEvent {

    private final Context context;

    public VoiceChatEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
