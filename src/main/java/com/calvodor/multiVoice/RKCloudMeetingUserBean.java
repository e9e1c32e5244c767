package com.calvodor.multiVoice;

/**
 * A meeting attendee as the SDK hands it out: the account and whether it is muted.
 */
public class RKCloudMeetingUserBean
{
    private String attendeeAccount;
    private boolean mute;

    public String getAttendeeAccount()
    {
        return attendeeAccount;
    }

    public void setAttendeeAccount(String attendeeAccount)
    {
        this.attendeeAccount = attendeeAccount;
    }

    public boolean isMute()
    {
        return mute;
    }

    public void setMute(boolean mute)
    {
        this.mute = mute;
    }
}
