package com.elnoren.mobile.chat.event;

/** A change of the chat's state that other screens hear of (2: the lesson over the chat closed). */
public class ChatStatusEvent {

    private final int status;

    public ChatStatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
