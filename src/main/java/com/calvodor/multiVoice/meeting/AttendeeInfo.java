package com.calvodor.multiVoice.meeting;

import com.calvodor.multiVoice.RKCloudMeetingUserBean;

/**
 * A meeting attendee as the meeting code keeps it: the public bean plus the attendee's user id,
 * role and member state.
 */
public class AttendeeInfo extends RKCloudMeetingUserBean
{
    public String userId;
    public int role;
    public int state;
}
