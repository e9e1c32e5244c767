package com.zaldavia.jni;

import android.content.Context;

import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;
import com.zaldavia.jni.webrtc.CallEngine;

import org.webrtc.SurfaceViewRenderer;

/**
 * The call engine as its users see it: registration with the signalling server, dialing,
 * answering and hanging up, control texts, video and its settings, and the SDP offer/answer.
 * Results come back to the StatusListener as events (0 register, 1 call state, 4 control,
 * 100 the local SDP ready to dial with, 101/102 video on/off).
 */
public abstract class ZaldaViaJNI
{
    /** Hears the engine's events, each with its JSON text. */
    public interface StatusListener
    {
        void onEvent(int eventType, String eventContent);
    }

    /** The one engine of the process. */
    public static ZaldaViaJNI getInstance()
    {
        return CallEngine.initSip();
    }

    public abstract boolean initialize(StatusListener listener, Context context);

    public abstract void shutdown();

    public abstract void initMediaServer(String iceServerHost, String iceUsername, String icePassword);

    public abstract int setVideoDisplay(SurfaceViewRenderer localView, SurfaceViewRenderer remoteView);

    public abstract boolean changeListener(StatusListener listener, Context ctx);

    public abstract int register(String callId, String localName, String localPwd, String registerHost);

    public abstract void unregister(int regId);

    public abstract int dail(String destUid, String sigserver, String registerUserinfo, String callId, String ext, String extensionInfo);

    public abstract int directCall(String callId, String localName, String localPwd, String sigserver, int sigport, String destUid, String extensionInfo);

    public abstract void hangup(int callNo);

    public abstract void hold(int callNo, int opt);

    public abstract void setcallerid(String userinfo, String localId);

    public abstract String getCallInfo(int callno);

    public abstract void sendDtmf(int callNo, String digits, int len);

    public abstract int getCurrentCallno();

    public abstract void updateNetStauts();

    public abstract void setIaxRegInterval(int duration);

    public abstract String getNetStat(int param);

    public abstract int getNetLevel(int mediaType);

    public abstract int setCodecFormat(int arg0, int arg1);

    public abstract void answer(int callNo);

    public abstract int SendText(int callNo, String msg);

    public abstract void muteVideo(boolean mute);

    public abstract int ConfigVideo(int videoType, int w, int h, int videoRate);

    public abstract int StartVideo(int videoType, int mode);

    public abstract int StopVideo(int videoType, int mode);

    public abstract int PreviewVideo(boolean open, int width, int height);

    public abstract int SetCamera(int callNo, int cameraId, int flag);

    public abstract int setLayout(int flag);

    public abstract int SetRotation(int rotation);

    public abstract void createOffer(boolean fullMeeting);

    public abstract void createAnswer(String sdp);

    public abstract void createAnswer(String sdp, boolean fullMeeting);

    public abstract void rkcall_media_rtcp(boolean bEnable);

    public abstract void getStatisticalData(boolean on, RKCallStatisticalCallBack callBack, long intervalTime);
}
