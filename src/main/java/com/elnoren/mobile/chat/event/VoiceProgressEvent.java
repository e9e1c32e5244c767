package com.elnoren.mobile.chat.event;

/**
 * Posted on the event bus about once a second while a voice clip records or plays: how long it has
 * run, in milliseconds.
 */
public class VoiceProgressEvent {

    private final long duration;

    public VoiceProgressEvent(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
