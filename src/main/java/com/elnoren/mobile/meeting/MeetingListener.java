package com.elnoren.mobile.meeting;

/**
 * Hears the floating meeting window; the window holds one but tells it nothing yet.
 */
public interface MeetingListener {
}
