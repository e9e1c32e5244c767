package com.calvodor.multiVoice;

/**
 * The kind of a meeting; video is 2, as the meeting server and the engine number it.
 */
public enum RKCloudMeetingType
{
    MEETING_TYPE_VIDEO(2);

    private final int meetingType;

    RKCloudMeetingType(int meetingType)
    {
        this.meetingType = meetingType;
    }

    public int getMeetingType()
    {
        return meetingType;
    }
}
