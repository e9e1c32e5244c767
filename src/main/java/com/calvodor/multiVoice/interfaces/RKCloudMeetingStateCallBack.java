package com.calvodor.multiVoice.interfaces;

/**
 * Hears a meeting call on the main thread: its state (1 video ready, 2 dialing, 3 connected,
 * 4 ended, with the reason), the attendee list synced from the server, and one member's change
 * (1 joined, 2 left, 3 unmuted, 4 muted).
 */
public interface RKCloudMeetingStateCallBack
{
    void onCallStateCallback(int callState, int stateReason);

    void onConfStateSYNCallBack();

    void onConfStateChangeCallBack();

    void onConfMemberStateChangeCallBack(String attendeeAccount, int state);
}
