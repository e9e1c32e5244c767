package com.calvodor.multiVoice;

/**
 * What a mute applies to: the microphone, the camera, or both.
 */
public enum RKCloudMeetingMuteType
{
    MEETING_MUTE_TYPE_AUDIO, MEETING_MUTE_TYPE_VIDEO, MEETING_MUTE_TYPE_ALL
}
