package com.elnoren.mobile.note.event;

/**
 * Posted (sticky) when the stored notes changed; note lists load again.
 */
public class NotifyDataEvent {
}
