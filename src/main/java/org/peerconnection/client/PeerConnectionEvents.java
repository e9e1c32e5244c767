package org.peerconnection.client;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Hears a PeerConnectionClient: the local SDP made, each local ICE candidate, the gathering
 * state, the connection up, closed or failed, and statistics while they are on.
 */
public interface PeerConnectionEvents {

    void onLocalDescription(SessionDescription description);

    void onIceCandidate(IceCandidate candidate);

    void onIceGatheringChange(PeerConnection.IceGatheringState state);

    void onIceConnected();

    void onPeerConnectionClosed();

    void onStatisticalDataReciver(StatsReport[] reports);

    void onPeerConnectionError(String description);
}
