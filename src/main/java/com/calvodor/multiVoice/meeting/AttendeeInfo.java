package com.calvodor.multiVoice.meeting;

import com.calvodor.multiVoice.RKCloudMeetingUserBean;

/**
 * A meeting attendee as the meeting code keeps it: the public bean plus the attendee's role.
 */
public class AttendeeInfo extends RKCloudMeetingUserBean
{
    public int role;
}
