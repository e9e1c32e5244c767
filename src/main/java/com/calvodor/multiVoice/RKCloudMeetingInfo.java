package com.calvodor.multiVoice;

/**
 * The running meeting as the SDK describes it: its call state, type and extension text.
 */
public interface RKCloudMeetingInfo
{
    int getCallState();

    int getMeetingType();

    String getExtension();
}
