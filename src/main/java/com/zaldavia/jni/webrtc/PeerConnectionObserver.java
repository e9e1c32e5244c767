/*
 * Receives WebRTC peer connection callbacks and moves most of them onto the engine's worker
 * thread, so they run in order with the engine's call methods. It keeps callData.localSdp current
 * by splicing each gathered candidate into its media section. It then delivers that SDP to
 * statusListener as event 100, exactly once per gathering round: either when gathering completes
 * or 3 seconds after it starts, whichever comes first. waitForClose and onPeerConnectionClosed
 * share closedFlag, so a caller can wait for a close without triggering the normal hang-up path.
 */
package com.zaldavia.jni.webrtc;

import android.text.TextUtils;

import com.calvodor.sdkbase.RKCloudLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.peerconnection.client.PeerConnectionEvents;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * 点对点连接监听
 */
public final class PeerConnectionObserver implements PeerConnectionEvents {
    protected String tag = getClass().getSimpleName();

    protected final CallEngine engine;
    // 收集 ice 有效通道 定时器
    private Timer gatherTimer;
    /**
     * Set by whichever of COMPLETE or the timer comes first, so event 100 is sent at most once per
     * round; GATHERING resets it.
     */
    private AtomicBoolean gatheringDone = new AtomicBoolean(false);

    // 待关闭标识
    private AtomicBoolean closedFlag = new AtomicBoolean(true); // default true

    public PeerConnectionObserver(CallEngine engine) {
        this.engine = engine;
    }

    /**
     * Blocks the calling thread until onPeerConnectionClosed runs. The flag is set false before
     * close() is called, so a close callback that arrives first still wakes this wait.
     */
    public final void waitForClose() {
        // With no peer client, nothing is closed and the method returns at once.
        if (engine.callData.peerClient != null) {
            closedFlag.set(false);
            engine.callData.peerClient.close();

            RKCloudLog.i(tag, "--wait peerconnection closeed end.");
            synchronized (closedFlag) {
                try {
                    // The loop guards against spurious wakeups. An interrupt restores the thread's
                    // interrupt flag and returns before the close has arrived.
                    while (!closedFlag.get()) {
                        closedFlag.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
            RKCloudLog.i(tag, "--wait peerconnection closeed end.");
        }
    }

    @Override
    public final void onIceConnected() {
        engine.worker.execute(new Runnable() {
            @Override
            public final void run() {
                RKCloudLog.i(tag, "--onIceConnected-");
                engine.notifyVideoOn();

                // notifyVideoOn fires on every connect. The mode check makes notifyCallEstablished
                // fire only once per call.
                if (engine.callData.peerClient != null && engine.callData.callNo >= 0) {
                    engine.callData.state = CallData.PeerState.STATE_CONNECTED;

                    if (engine.callData.mode != CallData.Mode.CONNECTED) {
                        engine.callData.mode = CallData.Mode.CONNECTED;
                        //  webrtc is establish like sip call
                        engine.notifyCallEstablished();
                    }
                }
            }
        });
    }

    @Override
    public final void onIceCandidate(final IceCandidate candidate) {
        engine.worker.execute(new Runnable() {
            @Override
            public final void run() {
                RKCloudLog.i(tag, "--onIceCandidate--mid = " + candidate.sdpMid + ",  sdp = " + candidate.sdp);
                // Candidates are kept only by rewriting localSdp; one handled before
                // onLocalDescription has set it is just logged and dropped.
                String originSdp = engine.callData.localSdp;
                if (TextUtils.isEmpty(originSdp)) {
                    RKCloudLog.w(tag, "--Local SDP was null--");
                } else {
                    int targetIndex = -1;
                    if (candidate.sdpMid.compareTo("audio") == 0) {
                        targetIndex = originSdp.indexOf("m=audio"); // Audio
                    }

                    if (candidate.sdpMid.compareTo("video") == 0) {
                        targetIndex = originSdp.indexOf("m=video"); // Video
                    }

                    // A mid other than "audio" or "video", or a missing section, leaves the SDP
                    // unchanged.
                    if (targetIndex > 0) {
                        int pos = originSdp.indexOf("\r\n", targetIndex);
                        // pos moves to the start of the section's third line. The loop then looks
                        // at each following line and moves past it while it starts with
                        // "a=candidate". For
                        // "m=audio..\r\nc=..\r\na=candidate:1..\r\na=rtcp..\r\n", the new line
                        // goes in just before "a=rtcp".
                        pos = originSdp.indexOf("\r\n", pos + "\r\n".length()) + "\r\n".length();

                        int next;
                        while (true) {
                            next = originSdp.indexOf("\r\n", pos);
                            next += "\r\n".length();
                            if (originSdp.substring(next, next + "a=candidate".length()).compareTo("a=candidate") == 0) {
                                pos = next;
                            } else {
                                break;
                            }

                        }
                        // candidate.sdp begins with "candidate:", so prefixing "a=" turns it into
                        // a full SDP attribute line.
                        originSdp = originSdp.substring(0, next) + "a=" + candidate.sdp + "\r\n" + originSdp.substring(next, originSdp.length());
                    }
                    engine.callData.localSdp = originSdp;
                }
            }
        });
    }


    @Override
    public final void onPeerConnectionClosed() {
        // This runs on the callback thread. If waitForClose is waiting, the callback only records
        // CLOSED and wakes the waiter, skipping the hang-up and call-ended steps below.
        synchronized (closedFlag) {
            if (!closedFlag.get()) {
                closedFlag.set(true);
                engine.callData.state = CallData.PeerState.STATE_CLOSED;

                RKCloudLog.i(tag, "onPeerConnectionClosed was called notifyAll.");
                closedFlag.notifyAll();
                return;
            }
        }

        engine.worker.execute(new Runnable() {
            @Override
            public final void run() {
                RKCloudLog.i(tag, "--onPeerConnectionClosed--");
                engine.callData.state = CallData.PeerState.STATE_CLOSED;

                // The call is still live here only if the close did not come through hangup, which
                // already cleared callNo.
                if (engine.callData.callNo >= 0) {
                    RKCloudLog.i(tag, "--rk_hangup--" + engine.callData.callNo);
                    engine.sipEngine.rk_hangup(engine.callData.callNo);
                    engine.callData.callNo = -1;


                }

                // Here the call-ended event that hangup deferred while the client was closing
                // finally reaches the app.
                engine.notifyCallEnded();
            }
        });
    }

    // 在点对点连接时当采集各项连接指标时会触发该事件
    @Override
    public final void onStatisticalDataReciver(final StatsReport[] statsReports) {
        engine.worker.execute(new Runnable() {
            @Override
            public final void run() {
                // Stats are dropped when no statistical callback is set.
                if (engine.statisticalCallback != null) {
                    engine.statisticalCallback.onStatisticalDataReciver(statsReports);
                }
            }
        });

    }

    @Override
    public final void onPeerConnectionError(final String description) {
        engine.worker.execute(new Runnable() {
            @Override
            public final void run() {
                RKCloudLog.i(tag, "--onPeerConnectionError--" + description);

                // With a live call, an error becomes a full hangup; otherwise the app only gets
                // the video-off event 102.
                int veCallNo = -1;
                synchronized (engine.callData) {
                    veCallNo = engine.callData.callNo;
                }
                if (veCallNo >= 0) {
                    engine.hangup(engine.callData.callNo);
                } else {
                    RKCloudLog.i(tag, "--recive ice error, report app level");
                    engine.notifyVideoOff();
                }
            }
        });
    }

    // 当前点对点连接创建完成，当前生成本地sdp信息 创建成功触发
    @Override
    public final void onLocalDescription(final SessionDescription description) {
        engine.worker.execute(new Runnable() {
            @Override
            public final void run() {
                // Replaces localSdp outright; onIceCandidate then splices candidates into this
                // text.
                engine.callData.localSdp = description.description;
                RKCloudLog.i(tag, "--onLocalDescription sdp : " + engine.callData.localSdp);
            }
        });
    }

    /**
     * Does not set gatheringDone; a later COMPLETE still sends nothing once hangup has nulled the
     * peer client.
     */
    public final void cancelGatherTimer() {
        if (null != gatherTimer) {
            gatherTimer.cancel();
            gatherTimer = null;
        }
    }

    // 当前 ice 连接状态枚举方法时触发
    @Override
    public final void onIceGatheringChange(final PeerConnection.IceGatheringState state) {
        engine.worker.execute(new Runnable() {
            @Override
            public final void run() {
                RKCloudLog.i(tag, "--onIceGatheringStateChange--state--" + String.valueOf(state));
                engine.callData.iceGatheringState = state;

                if (PeerConnection.IceGatheringState.COMPLETE == state) {
                    if (null != gatherTimer) {
                        gatherTimer.cancel();
                        gatherTimer = null;
                    }
                    if (gatheringDone.compareAndSet(false, true)) {

                        String sdp = engine.callData.localSdp;
                        // Skipped once hangup has detached the peer client, so an ended call sends
                        // no SDP.
                        if (null != engine.statusListener && engine.callData.peerClient != null) {
                            engine.statusListener.onEvent(100, sdp);
                        }
                    }
                } else if (PeerConnection.IceGatheringState.GATHERING == state) {
                    // A new round resets the flag and replaces any earlier timer. After 3000 ms
                    // the timer sends whatever localSdp holds by then. It runs on the Timer's own
                    // thread, and compareAndSet lets only one of the timer and the worker send.
                    gatheringDone.set(false);
                    if (null != gatherTimer) {
                        gatherTimer.cancel();
                    }
                    gatherTimer = new Timer();
                    gatherTimer.schedule(new TimerTask() {
                        @Override
                        public final void run() {
                            if (gatheringDone.compareAndSet(false, true)) {
                                String sdp = engine.callData.localSdp;
                                if (null != engine.statusListener && engine.callData.peerClient != null) {
                                    engine.statusListener.onEvent(100, sdp);
                                }
                            }
                        }
                    }, 3000L);
                }
            }
        });
    }
}
