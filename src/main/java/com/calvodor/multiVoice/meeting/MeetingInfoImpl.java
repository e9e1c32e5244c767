package com.calvodor.multiVoice.meeting;

import com.calvodor.multiVoice.RKCloudMeetingInfo;

/**
 * The running meeting's state, type and extension, as MeetingCallManager fills them in.
 */
final class MeetingInfoImpl implements RKCloudMeetingInfo
{
    int callState;
    String extension;
    int meetingType;

    @Override
    public int getCallState()
    {
        return callState;
    }

    @Override
    public int getMeetingType()
    {
        return meetingType;
    }

    @Override
    public String getExtension()
    {
        return extension;
    }
}
