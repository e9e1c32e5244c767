/*
 * Stand-in for WebRTC's native media library (org.webrtc), which a JVM host cannot load: a plain
 * replacement with the public names the app calls. No audio or video flows.
 */
package org.webrtc;

/** One network address a peer can be reached at, as an SDP candidate line for one media section. */
public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
