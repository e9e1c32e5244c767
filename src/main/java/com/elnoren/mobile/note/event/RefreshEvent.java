package com.elnoren.mobile.note.event;

/**
 * Posted when the note cache was refreshed without a sync; resumed note lists load again.
 */
public class RefreshEvent {
}
