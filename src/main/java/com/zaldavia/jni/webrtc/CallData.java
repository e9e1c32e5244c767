/*
 * Mutable public state for the one current call, shared by the engine and the peer observer
 * through direct field access. Defaults mark "nothing active": regId and callNo are -1, mode is
 * IDLE and the peer state is CLOSED. initialize() restores these defaults before a new call.
 */
package com.zaldavia.jni.webrtc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.peerconnection.client.PeerConnectionClient;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

public final class CallData {

    private static int counterOne = 1;
    private static int counterTwo = 1;
    public String localSdp;
    public String remoteSdp;
    public SurfaceViewRenderer localRenderer;
    public SurfaceViewRenderer remoteRenderer;
    public String iceServerHost;
    public String iceUsername;
    public String icePassword;
    public String destUid;
    public String localName;
    public String localPwd;
    public String signalServer;
    public String extInfo;
    public EglBase eglBase;
    /**
     * Volatile because hangup nulls it on the worker while other threads, for example muteVideo's
     * caller, read it.
     */
    public volatile PeerConnectionClient peerClient;
    public String callId;

    /**
     * Holds one of the Mode constants; onIceConnected switches it to CONNECTED, and the video
     * controls require that value.
     */
    public int mode = CallData.Mode.IDLE;

    /**
     * -1 means not registered and no live call, respectively.
     */
    public int regId = -1;
    public int callNo = -1;

    public PeerConnection.IceGatheringState iceGatheringState = PeerConnection.IceGatheringState.NEW;

    public boolean inCall = false;
    public boolean videoEnabled = false;
    public boolean pendingFlag = false;
    public int mediaState = 1;

    /**
     * Moved to CONNECTED by onIceConnected, to CLOSING by hangup and to CLOSED by
     * onPeerConnectionClosed.
     */
    public PeerState state = PeerState.STATE_CLOSED;

    public int videoWidth = 640;
    public int videoHeight = 480;
    public int videoFps = 15;
    public List<IceCandidate> localCandidates = new ArrayList<>();
    public List<IceCandidate> remoteCandidates = new ArrayList<>();
    public Set<String> addedCandidateIds = new HashSet<>();
    public String callerName = "";
    public String callerUsers = "";
    public List<IceCandidate> pendingCandidates = new ArrayList<>();
    public boolean rtcpEnabled = true;

    /**
     * Leaves state, callerName, callerUsers and pendingCandidates untouched, so they carry over
     * between calls.
     */
    void initialize() {
        regId = -1;
        callNo = -1;
        localSdp = null;
        remoteSdp = null;
        localRenderer = null;
        remoteRenderer = null;
        iceGatheringState = PeerConnection.IceGatheringState.NEW;
        iceServerHost = null;
        iceUsername = null;
        icePassword = null;
        inCall = false;
        videoEnabled = false;
        destUid = null;
        signalServer = null;
        extInfo = null;
        peerClient = null;
        eglBase = null;
        callId = null;
        localName = null;
        localPwd = null;
        pendingFlag = false;
        mediaState = 1;
        mode = Mode.IDLE;
        rtcpEnabled = true;
        videoWidth = 640;
        videoHeight = 480;
        videoFps = 15;
        localCandidates.clear();
        remoteCandidates.clear();
        addedCandidateIds.clear();
    }

    /**
     * Plain int constants, compared with == and !=.
     */
    public static final class Mode {

        public static final int REGISTER = 1;

        public static final int IDLE = 2;
        public static final int CONNECTED = 3;
        private static final int modeValues[] = {REGISTER, IDLE, CONNECTED};

        private Mode() {
        }
    }

    public enum PeerState {
        STATE_CONNECTED, STATE_CLOSING, STATE_CLOSED
    }
}
