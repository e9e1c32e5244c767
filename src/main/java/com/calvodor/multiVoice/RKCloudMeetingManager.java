package com.calvodor.multiVoice;

import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.SurfaceViewRenderer;

/**
 * What the app can do with a meeting: dial it, hang up, mute, pick the camera and the video
 * quality, see the remote video, the attendees, the meeting's state and how long it has run, and
 * the meeting invitations received.
 */
public abstract class RKCloudMeetingManager
{
    /** Invitations received, oldest first, as the SDK's message fetch hands them in. */
    protected final List<RKCloudMeetingInvitedInfoBean> invitedInfos = new CopyOnWriteArrayList<RKCloudMeetingInvitedInfoBean>();

    public abstract void dial(String meetingId, RKCloudMeetingType meetingType, RKCloudVMRslType vmRslType, RKCloudMeetingStateCallBack stateCallBack);

    public abstract void hangup();

    public abstract void mute(boolean muteStatus, RKCloudMeetingMuteType muteType);

    public abstract int setCamera(RKMeetingCameraDevice camera);

    public abstract void setVideoQuality(RKVMVideoQuality quality);

    public abstract SurfaceViewRenderer getRemoteRenderer();

    public abstract long getMeetingProgressTime();

    public abstract Map<String, RKCloudMeetingUserBean> getAttendeeInfos();

    public abstract RKCloudMeetingInfo getMeetingInfo();

    public List<RKCloudMeetingInvitedInfoBean> getInvitedInfos()
    {
        return invitedInfos;
    }
}
