/*
 * Bridges a native SIP engine and a WebRTC peer connection for one call at a time. All call state
 * lives in the shared callData, which peerObserver also reads and writes when peer events arrive.
 * dail, directCall, hangup and answer run on the single worker thread, so they are serialized with
 * the observer's callbacks; dail and directCall also block the caller until the worker has run. A
 * call needs this order: initMediaServer, setVideoDisplay and ConfigVideo, then createOffer or
 * createAnswer to build the peer client, then dialing. Call events reach statusListener as JSON
 * strings holding "activity" and "callNo".
 */
package com.zaldavia.jni.webrtc;

import android.content.Context;
import android.text.TextUtils;

import com.zaldavia.jni.ZaldaViaJNI;
import com.zaldavia.sipjni.ZaldaViaSipJNI;
import com.calvodor.foundation.common.util.CallEventThread;
import com.calvodor.sdkbase.RKCloudLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.peerconnection.client.PeerConnectionClient;
import org.peerconnection.client.PeerConnectionParameters;
import org.peerconnection.client.SignalingParameters;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * AbstractCallEngine 接口实现类<br>
 * 实现本地化处理：建立 webrtc，process sdp
 */
public abstract class AbstractCallEngine extends ZaldaViaJNI implements ZaldaViaSipJNI.StatusListener {

    protected String tag = getClass().getSimpleName();
    protected Context appContext;
    /**
     * Guards the one-time rk_initialize, and is also the lock object for lazily fetching
     * sipEngine.
     */
    protected AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Fetched from ZaldaViaSipJNI.getInstance() by initSip or ensureSipInstance; it stays null
     * until one of them runs.
     */
    protected ZaldaViaSipJNI sipEngine;

    /**
     * Receives onEvent codes 1 (call established or ended), 100 (local SDP from the observer), 101
     * (video on) and 102 (video off).
     */
    protected ZaldaViaJNI.StatusListener statusListener;

    /**
     * Shared mutable call state; hangup, answer and getCurrentCallno also lock on it.
     */
    protected CallData callData = new CallData();

    /**
     * A single looping thread that serializes call operations with the observer's callbacks.
     */
    protected CallEventThread worker = new CallEventThread();

    /**
     * Receives this engine's peer connection events; every use here checks it for null first.
     */
    protected PeerConnectionObserver peerObserver;

    protected AbstractCallEngine() {
        // The loop is started here, so execute() from any method has a running thread behind it.
        worker.setName("rk_native_thread");
        worker.startLoop();
    }

    public final CallData getCallData() {
        return callData;
    }

    /**
     * @Description: 初始化sip 服务器
     * @return: void
     */
    private void initSip() {
        synchronized (initialized) {
            // Unlike ensureSipInstance, this also calls rk_initialize, but only on the first pass
            // while initialized is false.
            if (sipEngine == null) {
                sipEngine = ZaldaViaSipJNI.getInstance();
            }
            if (!initialized.get()) {
                initialized.set(true);
                RKCloudLog.i(tag, "--rk_initialize-");
                sipEngine.rk_initialize(this);// 参数this 表示sip 支持消息监听器的服务器
            }
        }
    }

    /**
     * @Description: 创建引擎实例
     * @return: void
     */
    protected final void ensureSipInstance() {
        synchronized (initialized) {
            if (sipEngine == null) {
                sipEngine = ZaldaViaSipJNI.getInstance();
            }
        }
    }

    @Override
    public boolean initialize(ZaldaViaJNI.StatusListener listener, Context context) {
        // A null listener or context keeps the previous value, so this can be called repeatedly.
        if (listener != null) {
            statusListener = listener;
        }
        if (context != null) {
            // Only the application context is kept, never the caller's own context.
            appContext = context.getApplicationContext();
        }
        return true;
    }

    @Override
    public void shutdown() {

    }

    @Override
    public void initMediaServer(String iceServerHost, String iceUsername, String icePassword) {
        // initialize() wipes the renderers, credentials, regId and callNo, so any setVideoDisplay
        // or register made before this call is lost.
        callData.initialize();
        callData.iceServerHost = iceServerHost;
        callData.iceUsername = iceUsername;
        callData.icePassword = icePassword;
    }

    @Override
    public int setVideoDisplay(SurfaceViewRenderer localView, SurfaceViewRenderer remoteView) {
        // The renderers are only stored here; startPeerConnection initializes them with a new EGL
        // context, so set them before createOffer or createAnswer.
        callData.localRenderer = localView;
        callData.remoteRenderer = remoteView;
        return 0;
    }

    @Override
    public boolean changeListener(ZaldaViaJNI.StatusListener listener, Context ctx) {
        if (listener != null) {
            statusListener = listener;
        }
        if (ctx != null) {
            appContext = ctx.getApplicationContext();
        }
        return true;
    }

    @Override
    public int register(final String callId, final String localName, final String localPwd, final String registerHost) {
        // The password is masked in the log; the keepalive shown matches the 30 passed to
        // rk_register.
        RKCloudLog.i(tag, String.format("--register--callId : %s, uid : %s, pwd : %s, host : %s，keepalive : %d--", callId, localName, "******", registerHost, 30));
        callData.callId = callId;
        callData.signalServer = registerHost;
        callData.localName = localName;
        callData.localPwd = localPwd;
        initSip();

        // registerHost must be "host:port": "host:5060" splits into ["host", "5060"]. A value
        // without a port throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
        // NumberFormatException.
        String[] serverInfos = registerHost.split(":");
        //注册sip 流程
        callData.mode = CallData.Mode.REGISTER;
        // The returned regId is what unregister and getCurrentCallno later use.
        callData.regId = sipEngine.rk_register(localName, localPwd, 30, serverInfos[0], Integer.parseInt(serverInfos[1]), 1, 35);
        return callData.regId;
    }

    @Override
    public void unregister(int regId) {
        // A negative regId means nothing is registered, so the native call is skipped; the mode
        // still returns to IDLE.
        if (regId >= 0) {
            RKCloudLog.i(tag, "--rk_unregister-" + callData.regId);
            sipEngine.rk_unregister(regId);
            callData.regId = -1;
        }
        callData.mode = CallData.Mode.IDLE;
    }

    /**
     * @Description: 根据callData 中的ip，账号密码信息构建 起连接的信息实体
     * @return: List<PeerConnection.IceServer>
     */
    private List<PeerConnection.IceServer> buildIceServers() {
        List<PeerConnection.IceServer> iceServers;
        // With no host, the peer connection gets an empty server list. Otherwise one STUN and one
        // TURN entry are built on the same host, for example "stun:h:3478" and "turn:h:3478", and
        // only the TURN entry carries the credentials.
        if (TextUtils.isEmpty(callData.iceServerHost)) {
            iceServers = new ArrayList<PeerConnection.IceServer>();
        } else {
            iceServers = new LinkedList<PeerConnection.IceServer>();
            iceServers.add(new PeerConnection.IceServer("stun:" + callData.iceServerHost));
            iceServers.add(new PeerConnection.IceServer("turn:" + callData.iceServerHost, callData.iceUsername, callData.icePassword));
        }
        return iceServers;
    }

    @Override
    public int dail(final String destUid, final String sigserver, final String registerUserinfo, final String callId, final String ext, final String extensionInfo) {
        // The latch makes dail synchronous: the caller waits until the worker has dialed, then
        // reads callNo.
        final CountDownLatch latch = new CountDownLatch(1);
        worker.execute(new Runnable() {
            @Override
            public final void run() {
                // Without a peer client (no createOffer yet), nothing is dialed and the current
                // callNo, -1 after initialize, is returned.
                if (callData.peerClient != null) {
                    RKCloudLog.i(tag, String.format("--dail--destUid : %s, registerUserinfo : %s, cid : %s, host : %s, ext : %s--", destUid, registerUserinfo, callId, sigserver, ext));
                    callData.inCall = true;
                    callData.destUid = destUid;
                    callData.extInfo = ext;
                    callData.callId = callId;
                    // Dials through the signalServer stored by register, not the sigserver
                    // argument.
                    callData.callNo = sipEngine.rk_dial(callData.destUid, callData.signalServer, extensionInfo, 60);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return callData.callNo;
    }

    @Override
    public int directCall(final String callId, final String localName, final String localPwd, final String sigserver, final int sigport, final String destUid, final String extensionInfo) {
        final CountDownLatch latch = new CountDownLatch(1);
        worker.execute(new Runnable() {
            @Override
            public final void run() {
                // Same precondition as dail: a peer client must already exist.
                if (callData.peerClient != null) {
                    RKCloudLog.i(tag, String.format("--direct--dail--localName : %s, localPwd : %s  destUid : %s, signalServer : %s, signalPort : %d, cid : %s", localName, "******", destUid, sigserver, sigport, callId));
                    initSip();
                    callData.inCall = true;
                    callData.localName = localName;
                    callData.localPwd = localPwd;
                    // Stored as "host:port", the same form register uses, for SendText and later
                    // calls.
                    callData.signalServer = sigserver + ":" + sigport;
                    callData.destUid = destUid;
                    callData.callId = callId;

                    // Uses the caller id stored by setcallerid, so setcallerid must come first.
                    sipEngine.rk_set_callerid(callData.callerUsers, callData.callerName);
                    callData.callNo = sipEngine.rk_dial_direct(localName, localPwd, sigserver, sigport, 1, destUid, extensionInfo, 35);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return callData.callNo;
    }

    /**
     * @Description: 构建点对点连接
     * @return: void
     */
    private void startPeerConnection(SignalingParameters signalingParameters) {
        // Each call gets a new EglBase; both renderers and the peer client share its context.
        EglBase eglBase = EglBase.create();
        callData.eglBase = eglBase;
        if (callData.localRenderer != null) {
            callData.localRenderer.init(eglBase.getEglBaseContext(), null);
        }
        if (callData.remoteRenderer != null) {
            callData.remoteRenderer.init(eglBase.getEglBaseContext(), null);
        }

        // The peer client is a singleton, initialized with the video settings from ConfigVideo and
        // the RTCP flag from rkcall_media_rtcp; its events go to peerObserver.
        callData.peerClient = PeerConnectionClient.getInstance();
        callData.peerClient.initialize(appContext, new PeerConnectionParameters(callData.videoEnabled, callData.videoWidth, callData.videoHeight, callData.videoFps, "VP8", "OPUS", callData.rtcpEnabled), peerObserver);
        callData.peerClient.createPeerConnection(eglBase.getEglBaseContext(), callData.localRenderer, callData.remoteRenderer, signalingParameters);

        // The caller clears both candidate lists and creates an offer, and the observer then
        // receives the local SDP. The answerer applies the remote offer first, because an answer
        // can only be created against it.
        if (signalingParameters.initiator) {//是否呼叫者
            callData.localCandidates.clear();
            callData.remoteCandidates.clear();
            RKCloudLog.i(tag, "--createOffer()-");
            callData.peerClient.createOffer();//创建 sdp
        } else {//接听方
            callData.remoteCandidates.clear();
            RKCloudLog.i(tag, "--createAnswer()-");
            // 设置当前远端发送的 sdp 描述
            callData.peerClient.setRemoteDescription(signalingParameters.offerSdp);
            // 创建 answer sdp 描述
            callData.peerClient.createAnswer();
        }
    }

    @Override
    public void hangup(final int callNo) {
        worker.execute(new Runnable() {
            @Override
            public final void run() {
                if (peerObserver != null) {
                    // Stopping the timer keeps a pending SDP event 100 from firing after hangup.
                    peerObserver.cancelGatherTimer();
                }
                synchronized (callData) {
                    // Nothing was started (no peer client and no live call), so the code only
                    // unregisters and reports the call as ended.
                    if (callData.peerClient == null && callData.callNo < 0) {
                        unregister(callData.regId);
                        ensureSipInstance();
                        notifyCallEnded();
                        RKCloudLog.i(tag, "--rk_hangup, not any call so just free anything-");
                        return;
                    }
                }
                RKCloudLog.d(tag, "--rk_hangup---" + callData.callNo);
                final int veCallNo;
                // The native hangup only happens for a live call; callNo is then cleared so later
                // paths do not hang it up again.
                if ((veCallNo = callData.callNo) >= 0) {
                    sipEngine.rk_hangup(veCallNo);
                }
                callData.callNo = -1;
                unregister(callData.regId);

                PeerConnectionClient peerConnectionClient = null;
                synchronized (callData) {
                    // The client is detached under the lock so other code sees null at once.
                    // Closing is asynchronous: STATE_CLOSING is set, and the call-ended event
                    // comes later from onPeerConnectionClosed. Without a client, the end is
                    // reported here instead.
                    peerConnectionClient = callData.peerClient;
                    callData.peerClient = null;

                    RKCloudLog.d(tag, "--peerConnectionClient.close()-");
                    if (peerConnectionClient != null) {
                        RKCloudLog.d(tag, "--peerConnectionClient.close()-step two");
                        callData.state = CallData.PeerState.STATE_CLOSING;
                        peerConnectionClient.close();
                    } else {
                        notifyCallEnded();
                    }
                }

                ensureSipInstance();
            }
        });
    }

    @Override
    public void hold(int callNo, int opt) {

    }

    @Override
    public void setcallerid(String userinfo, String localId) {
        RKCloudLog.i(tag, "--setcallerid name : " + userinfo + ", users : " + localId);
        initSip();
        callData.callerName = userinfo;
        callData.callerUsers = localId;
    }

    @Override
    public String getCallInfo(int callno) {
        return null;
    }

    @Override
    public void sendDtmf(int callNo, String digits, int len) {

    }

    @Override
    public int getCurrentCallno() {
        synchronized (callData) {
            RKCloudLog.i(tag, "--getCurrentCallno-WebRTCClostState-" + callData.state);
            if (CallData.PeerState.STATE_CLOSED != callData.state) {
                return 1;
            }
        }
        RKCloudLog.d(tag, "--getCurrentCallno-callVE = " + callData.callNo + ", regId = " + callData.regId);
        return callData.regId >= 0 ? callData.regId : callData.callNo;
    }

    @Override
    public void updateNetStauts() {

    }

    @Override
    public void setIaxRegInterval(int duration) {

    }

    @Override
    public String getNetStat(int param) {
        return null;
    }

    @Override
    public int getNetLevel(int mediaType) {
        return 0;
    }

    @Override
    public int setCodecFormat(int arg0, int arg1) {
        return 0;
    }

    @Override
    public void answer(final int callNo) {
        worker.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (callData) {
                    PeerConnectionClient peerConnectionClient = callData.peerClient;
                    if (peerConnectionClient != null) {
                        final SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.ANSWER.name()), callData.remoteSdp);
                        // set remote sdp 描述
                        peerConnectionClient.setRemoteDescription(sdp);
                        // 通过底层发送指令到服务器，告知已经接听，整个流程走完
                        sipEngine.rk_answer(callData.callNo, " ", 20);
                    }
                }
            }
        });
    }

    @Override
    public int SendText(int callNo,String msg) {
        if (callData.callNo >= 0) {
            RKCloudLog.i(tag, "--real_send_text-" + msg + ", veCallNo : " + callData.callNo + ", called : " + callData.destUid + ", signalServer : " + callData.signalServer);
            sipEngine.rk_send_text(callData.callNo, (callData.destUid == null ? "" : callData.destUid), callData.signalServer, msg);
        }
        return 0;
    }

    @Override
    public void muteVideo(boolean mute) {
        // Only acts when the call is live and in CONNECTED mode, which onIceConnected sets.
        if (callData.peerClient != null && callData.callNo >= 0 && callData.mode == CallData.Mode.CONNECTED) {
            if (mute) {
                callData.peerClient.stopVideo();
            } else {
                callData.peerClient.startVideo();
            }
        }
    }

    @Override
    public int ConfigVideo(int videoType, int w, int h, int videoRate) {
        // Only stored here; the values take effect when startPeerConnection next builds the
        // client.
        callData.videoWidth = w;
        callData.videoHeight = h;
        callData.videoFps = videoRate;
        RKCloudLog.i(tag, String.format("--ConfigVideo--width : %d, height : %d, rate : %d", w, h, videoRate));
        return 0;
    }

    @Override
    public int StartVideo(int videoType, int mode) {
        if (callData.peerClient != null && callData.callNo >= 0 && callData.mode == CallData.Mode.CONNECTED) {
            callData.peerClient.startVideo();
            // The format string yields text with literal backslash-escaped quotes, such as
            // {\"type\":1,\"value\":2,\"time\":...}; StopVideo sends the same text with value 4.
            SendText(callData.callNo, String.format(Locale.US, "{\\\"type\\\":1,\\\"value\\\":2,\\\"time\\\":%d}", System.currentTimeMillis()));
        }
        return 0;
    }

    @Override
    public int StopVideo(int videoType, int mode) {
        if (callData.peerClient != null && callData.callNo >= 0 && callData.mode == CallData.Mode.CONNECTED) {
            callData.peerClient.stopVideo();
            SendText(callData.callNo, String.format(Locale.US, "{\\\"type\\\":1,\\\"value\\\":4,\\\"time\\\":%d}", System.currentTimeMillis()));
        }
        return 0;
    }

    @Override
    public int PreviewVideo(boolean open, int width, int height) {
        return 0;
    }

    @Override
    public int SetCamera(int callNo, int cameraId, int flag) {
        // Only cameraId is used; callNo and flag are ignored.
        if (callData.peerClient != null) {
            callData.peerClient.switchCamera(cameraId);
        }
        return 0;
    }

    @Override
    public int setLayout(int flag) {
        return 0;
    }

    @Override
    public int SetRotation(int rotation) {
        return 0;
    }

    /**
     * Ends the engine's side of a call that the far end freed: no gathered SDP is sent for it any
     * more and it counts as no longer in call.
     */
    protected final void resetCall() {
        // Does not touch callNo or the peer client.
        if (peerObserver != null) {
            peerObserver.cancelGatherTimer();
        }
        callData.inCall = false;
        callData.mode = CallData.Mode.IDLE;
    }

    /**
     * Event 1 with activity 4 means established; notifyCallEnded sends event 1 with activity 0,
     * and the two video notifications use events 101 and 102 with activity 0.
     */
    protected final void notifyCallEstablished() {
        JSONObject json = new JSONObject();
        try {
            json.put("activity", 4);
            json.put("callNo", callData.callNo);
            if (statusListener != null) {
                statusListener.onEvent(1, json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected final void notifyCallEnded() {
        JSONObject json = new JSONObject();
        try {
            json.put("activity", 0);
            json.put("callNo", callData.callNo);
            if (statusListener != null) {
                statusListener.onEvent(1, json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected final void notifyVideoOn() {
        JSONObject json = new JSONObject();
        try {
            json.put("activity", 0);
            json.put("callNo", callData.callNo);
            if (statusListener != null) {
                statusListener.onEvent(101, json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected final void notifyVideoOff() {
        JSONObject json = new JSONObject();
        try {
            json.put("activity", 0);
            json.put("callNo", callData.callNo);
            if (statusListener != null) {
                statusListener.onEvent(102, json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description: 生成sdp 信息并发送到服务器
     * @return: void
     */
    @Override
    public void createOffer(boolean fullMeeting) {
        // The fullMeeting flag decides whether video is enabled; initiator is true and there is no
        // offer SDP.
        callData.videoEnabled = fullMeeting;
        startPeerConnection(new SignalingParameters(buildIceServers(), true, null));
    }

    @Override
    public void createAnswer(String sdp) {
        createAnswer(sdp, false);
    }

    @Override
    public void createAnswer(String sdp, boolean fullMeeting) {
        // For a full meeting, any existing peer connection is closed first, and the calling thread
        // blocks until the close callback arrives.
        if (fullMeeting && peerObserver != null) {
            peerObserver.waitForClose();
        }

        // Video is enabled only if the offer contains an "m=video" section.
        callData.videoEnabled = sdp.contains("m=video");
        callData.remoteSdp = sdp;
        SessionDescription description = new SessionDescription(SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.OFFER.name()), callData.remoteSdp);
        startPeerConnection(new SignalingParameters(buildIceServers(), false, description));
    }

    @Override
    public void rkcall_media_rtcp(boolean bEnable) {
        // Takes effect at the next startPeerConnection.
        callData.rtcpEnabled = bEnable;
    }

}
