package org.peerconnection.client;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * What a peer connection starts from: the ICE servers, whether this side makes the offer, and
 * the remote offer when it answers.
 */
public class SignalingParameters {

    public final List<PeerConnection.IceServer> iceServers;
    public final boolean initiator;
    public final SessionDescription offerSdp;

    public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator, SessionDescription offerSdp) {
        this.iceServers = iceServers;
        this.initiator = initiator;
        this.offerSdp = offerSdp;
    }
}
