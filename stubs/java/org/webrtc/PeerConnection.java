/*
 * Stand-in for WebRTC's native media library (org.webrtc), which a JVM host cannot load: a plain
 * replacement with the public names the app calls. No audio or video flows.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * One call's media connection. An offer or answer has an audio section and, when video is asked,
 * a video section. Setting the local description gathers one host candidate (127.0.0.1) per
 * section; setting the remote one, once the local one is set, connects. Callbacks come on the
 * calling thread, in the order the native library gives them.
 */
public class PeerConnection {

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    /** Hears the connection's candidates and states. */
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceGatheringChange(IceGatheringState state);

        void onIceConnectionChange(IceConnectionState state);
    }

    private final List<IceServer> iceServers;
    private final Observer observer;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState connectionState = IceConnectionState.NEW;
    private static int sessionCounter;

    PeerConnection(List<IceServer> iceServers, Observer observer) {
        this.iceServers = new ArrayList<IceServer>(iceServers);
        this.observer = observer;
    }

    /** An offer with an audio section, and a video section when OfferToReceiveVideo is "true". */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                sdp(constraints.isTrue("OfferToReceiveVideo"))));
    }

    /** An answer with the sections of the remote offer. */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                sdp(remoteDescription.description.contains("m=video"))));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        int index = 0;
        for (String mid : new String[] {"audio", "video"}) {
            if (sdp.description.contains("m=" + mid)) {
                observer.onIceCandidate(new IceCandidate(mid, index++, "candidate:" + index + " 1 udp 2122260223 127.0.0.1 "
                        + (50000 + index) + " typ host"));
            }
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (sdp.description == null || !sdp.description.startsWith("v=")) {
            sdpObserver.onSetFailure("not an SDP");
            return;
        }
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        connectIfReady();
    }

    private void connectIfReady() {
        if (localDescription != null && remoteDescription != null && connectionState == IceConnectionState.NEW) {
            connectionState = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(connectionState);
            connectionState = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(connectionState);
        }
    }

    public IceConnectionState iceConnectionState() {
        return connectionState;
    }

    /** One report of the connection's state now. */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        statsObserver.onComplete(new StatsReport[] {
                new StatsReport("conn", "googCandidatePair", System.currentTimeMillis())});
        return true;
    }

    public void close() {
        if (connectionState != IceConnectionState.CLOSED) {
            connectionState = IceConnectionState.CLOSED;
            observer.onIceConnectionChange(connectionState);
        }
    }

    public void dispose() {
        close();
    }

    private static synchronized String sdp(boolean video) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(++sessionCounter)
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
                .append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:audio\r\na=rtpmap:111 opus/48000/2\r\n");
        if (video) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:video\r\na=rtpmap:96 VP8/90000\r\n");
        }
        return sdp.toString();
    }
}
