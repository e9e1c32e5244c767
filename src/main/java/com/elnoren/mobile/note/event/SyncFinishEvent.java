package com.elnoren.mobile.note.event;

/**
 * Posted when a sync of the notes with the server ended, well or not.
 */
public class SyncFinishEvent {

    private final boolean success;

    public SyncFinishEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
