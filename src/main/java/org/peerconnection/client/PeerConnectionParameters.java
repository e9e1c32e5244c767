package org.peerconnection.client;

/**
 * How a call's media is set up: whether it sends video, at what size and frame rate, the codecs,
 * and whether RTCP is used.
 */
public class PeerConnectionParameters {

    public final boolean videoCallEnabled;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final String videoCodec;
    public final String audioCodec;
    public final boolean rtcpEnabled;

    public PeerConnectionParameters(boolean videoCallEnabled, int videoWidth, int videoHeight, int videoFps,
            String videoCodec, String audioCodec, boolean rtcpEnabled) {
        this.videoCallEnabled = videoCallEnabled;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;
        this.rtcpEnabled = rtcpEnabled;
    }
}
