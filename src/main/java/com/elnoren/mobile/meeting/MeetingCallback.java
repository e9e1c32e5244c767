package com.elnoren.mobile.meeting;

import com.elnoren.mobile.group.Attachment;

/**
 * Hears the outcome of creating a meeting: the meeting attachment to send, or the error text.
 */
public interface MeetingCallback {

    void onSuccess(Attachment attachment);

    void onError(String message);
}
