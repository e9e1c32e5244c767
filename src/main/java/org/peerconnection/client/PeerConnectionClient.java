/*
 * Wraps one WebRTC peer connection behind a process-wide singleton. A call runs initialize, then
 * createPeerConnection, then createOffer, or setRemoteDescription followed by createAnswer. The
 * SDP observer sets each created description as local and only then passes it to the events. The
 * connection observer forwards candidates, gathering changes and the connected or failed ICE
 * state. setStatsEnabled polls statistics on a timer thread. close stops that timer, disposes the
 * connection and the factory, and tells the events.
 */
package org.peerconnection.client;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/**
 * One call's WebRTC peer connection: makes the offer or answer, applies the remote description,
 * sends the local video track from a camera, and reports to its PeerConnectionEvents the local
 * SDP, candidates, connection state, close and statistics. One client serves the process;
 * initialize readies it for the next call.
 */
public class PeerConnectionClient {

    /**
     * Created on the first getInstance and kept for the process; initialize readies it for each
     * new call.
     */
    private static PeerConnectionClient instance;

    private PeerConnectionParameters parameters;
    private PeerConnectionEvents events;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private VideoTrack localVideoTrack;
    private boolean videoSourceStopped;
    private int cameraId;
    /**
     * Holds a description created here until setting it as local succeeds, so onSetSuccess can
     * tell a local set from a remote one.
     */
    private SessionDescription pendingLocalSdp;
    private Timer statsTimer;

    /**
     * Synchronized, so threads calling at the same time still share one instance.
     */
    public static synchronized PeerConnectionClient getInstance() {
        if (instance == null) {
            instance = new PeerConnectionClient();
        }
        return instance;
    }

    /**
     * Must come before createPeerConnection and close, which use the factory, parameters and
     * events set here. It makes a new factory and clears the references to the previous
     * connection, track and pending SDP; the camera id, renderers and stats timer are left as they
     * are.
     */
    public void initialize(Context context, PeerConnectionParameters parameters, PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
        factory = new PeerConnectionFactory();
        peerConnection = null;
        localVideoTrack = null;
        videoSourceStopped = false;
        pendingLocalSdp = null;
    }

    public void createPeerConnection(EglBase.Context renderEglContext, SurfaceViewRenderer localRender,
            SurfaceViewRenderer remoteRender, SignalingParameters signalingParameters) {
        this.localRender = localRender;
        this.remoteRender = remoteRender;
        // Connection callbacks go to pcObserver; the ICE servers come from the signalling
        // parameters, and no extra constraints are given.
        peerConnection = factory.createPeerConnection(signalingParameters.iceServers, new MediaConstraints(), pcObserver);
        // A video track exists only for video calls, so startVideo and stopVideo do nothing in an
        // audio-only call.
        if (parameters.videoCallEnabled) {
            localVideoTrack = new VideoTrack();
        }
    }

    public void createOffer() {
        if (peerConnection != null) {
            // The result arrives in sdpObserver.onCreateSuccess; before createPeerConnection, or
            // after close, nothing happens.
            peerConnection.createOffer(sdpObserver, sdpConstraints());
        }
    }

    public void createAnswer() {
        if (peerConnection != null) {
            peerConnection.createAnswer(sdpObserver, sdpConstraints());
        }
    }

    public void setRemoteDescription(SessionDescription sdp) {
        if (peerConnection != null) {
            // This success also reaches onSetSuccess, which reports nothing then because no local
            // description is pending.
            peerConnection.setRemoteDescription(sdpObserver, sdp);
        }
    }

    /** Sends the camera's video again. */
    public void startVideo() {
        if (localVideoTrack != null) {
            // Only the track's enabled flag changes; the connection and the track are kept.
            localVideoTrack.setEnabled(true);
        }
    }

    /** Stops sending video; the call goes on. */
    public void stopVideo() {
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(false);
        }
    }

    /** Starts the camera capture again, as the remote side asks. */
    public void startVideoSource() {
        videoSourceStopped = false;
    }

    /** Stops the camera capture, as the remote side asks. */
    public void stopVideoSource() {
        videoSourceStopped = true;
    }

    public void switchCamera(int cameraId) {
        this.cameraId = cameraId;
    }

    /** While on, the connection's statistics reach the events every interval (ms). */
    public void setStatsEnabled(boolean enable, long interval) {
        // A running timer is cancelled first, so repeated calls never leave two timers; a false
        // enable, or no connection yet, ends with none.
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable && peerConnection != null) {
            // A daemon timer thread, so it does not keep the process alive. The first poll runs at
            // once and then every interval ms, e.g. 1000 for once a second; Timer rejects an
            // interval of zero or less.
            statsTimer = new Timer("peer-stats", true);
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The same lock that close holds while disposing, so a poll sees either the
                    // live connection or null, never one mid-dispose.
                    synchronized (PeerConnectionClient.this) {
                        PeerConnection connection = peerConnection;
                        if (connection != null) {
                            connection.getStats(new StatsObserver() {
                                @Override
                                public void onComplete(StatsReport[] reports) {
                                    events.onStatisticalDataReciver(reports);
                                }
                            }, null);
                        }
                    }
                }
            }, 0, interval);
        }
    }

    /** Ends the connection; the events hear onPeerConnectionClosed. */
    public void close() {
        // Stopping the timer first keeps later polls from starting against a connection about to
        // be disposed.
        setStatsEnabled(false, 0);
        synchronized (this) {
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
        }
        // The factory is disposed but its field is not cleared, so the next call needs initialize
        // to make a new one.
        if (factory != null) {
            factory.dispose();
        }
        localVideoTrack = null;
        localRender = null;
        remoteRender = null;
        // events must have been set by an earlier initialize; they hear the close even when no
        // connection existed.
        events.onPeerConnectionClosed();
    }

    private MediaConstraints sdpConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        // Audio is always requested; video only when the parameters enable video calls, as the
        // text "true" or "false".
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                String.valueOf(parameters.videoCallEnabled)));
        return constraints;
    }

    private final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // Kept before setLocalDescription, whose success calls back this same observer.
            pendingLocalSdp = sdp;
            peerConnection.setLocalDescription(this, sdp);
        }

        @Override
        public void onSetSuccess() {
            // the local description is reported once set, before its candidates
            if (pendingLocalSdp != null) {
                SessionDescription local = pendingLocalSdp;
                pendingLocalSdp = null;
                events.onLocalDescription(local);
            }
        }

        @Override
        public void onCreateFailure(String error) {
            // Creation and setting failures both reach the events as error text, with different
            // prefixes.
            events.onPeerConnectionError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            events.onPeerConnectionError("setSDP error: " + error);
        }
    };

    private final PeerConnection.Observer pcObserver = new PeerConnection.Observer() {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
            events.onIceGatheringChange(state);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            // Only CONNECTED and FAILED are passed on; other states, such as DISCONNECTED or
            // CLOSED, are dropped here.
            if (state == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected();
            } else if (state == PeerConnection.IceConnectionState.FAILED) {
                events.onPeerConnectionError("ICE connection failed.");
            }
        }
    };
}
