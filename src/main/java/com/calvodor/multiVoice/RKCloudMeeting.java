package com.calvodor.multiVoice;

import com.calvodor.multiVoice.meeting.MeetingCallManager;

/**
 * The meeting module's entry point: once the base SDK is logged in, init makes the meeting
 * manager ready and hands it out.
 */
public final class RKCloudMeeting
{
    /** The meeting manager, set by init; null before. */
    public static RKCloudMeetingManager rkCloudMeetingManager;

    private RKCloudMeeting()
    {
    }

    public static void init()
    {
        MeetingCallManager manager = MeetingCallManager.getInstance();
        manager.init();
        rkCloudMeetingManager = manager;
    }
}
