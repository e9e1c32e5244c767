/*
 * Helpers that give each meeting test the state of a fresh process and clean it up afterwards.
 * startServer starts the SDK test server and clears the static singletons of the meeting classes.
 * The call engine instance itself is kept, but its internal fields are reset through reflection
 * and a new worker thread is started. stopServer reverses this: it hangs up any meeting and waits
 * for that to take effect, releases the manager, joins its event thread, cancels the peer
 * observer's timer and stops the engine worker. launch builds the meeting activity with the same
 * extras the app's own join calls put in its intent.
 */
package com.elnoren.mobile.meeting;

import android.content.Intent;

import com.calvodor.foundation.common.util.CallEventThread;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.meeting.MeetingCallManager;
import com.calvodor.sdkbase.SdkTests;
import com.elnoren.mobile.Singletons;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;
import com.zaldavia.jni.ZaldaViaJNI;
import com.zaldavia.jni.webrtc.CallData;
import com.zaldavia.jni.webrtc.CallEngine;
import com.zaldavia.jni.webrtc.PeerConnectionObserver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Test support for meetings: a fresh meeting module and call engine as a new process has them,
 * the meeting screen started as its callers start it, and an end that hangs up a running call
 * and stops the engine's threads, so that none outlives a test.
 */
final class MeetingTests {

    private MeetingTests() {
    }

    static StubServer startServer() throws Exception {
        StubServer server = SdkTests.startServer();
        Singletons.reset(MeetingCallManager.class, "instance");
        Singletons.reset(RKCloudMeeting.class, "rkCloudMeetingManager");
        Singletons.reset(MeetingFloatWindow.class, "instance", "meetingNumber");
        Singletons.reset(MeetingSdk.class, "instance");
        Singletons.reset(com.zaldavia.sipjni.ZaldaViaSipJNI.class, "instance");
        Singletons.reset(org.peerconnection.client.PeerConnectionClient.class, "instance");
        // The engine comes from a process-wide getInstance and survives the singleton resets, so
        // its fields are reset in place instead.
        CallEngine engine = engine();
        // The old worker loop is stopped and joined before the new one is created and installed,
        // so the previous test's loop does not keep running beside it.
        stopThread((CallEventThread) field("worker").get(engine));
        CallEventThread worker = new CallEventThread();
        worker.setName("rk_native_thread");
        worker.startLoop();
        field("worker").set(engine, worker);
        field("callData").set(engine, new CallData());
        // A new false flag makes the engine count as not initialized, so the next SDK init runs
        // its setup again.
        field("initialized").set(engine, new AtomicBoolean(false));
        field("sipEngine").set(engine, null);
        field("statusListener").set(engine, null);
        field("peerObserver").set(engine, new PeerConnectionObserver(engine));
        return server;
    }

    /** Hangs up a running call, stops the meeting's and the engine's threads, then the SDK and server. */
    static void stopServer(StubServer server) throws Exception {
        // The cast assumes the manager is a MeetingCallManager; the field is null when a test
        // never initialized the SDK, and everything except the engine cleanup is then skipped.
        final MeetingCallManager manager = (MeetingCallManager) RKCloudMeeting.rkCloudMeetingManager;
        if (manager != null) {
            if (manager.getMeetingInfo() != null) {
                manager.hangup();
            }
            // Release and the thread stop wait until the hang-up has cleared the meeting info, so
            // none of them happens while the call is still ending.
            TestApp.idleUntil(() -> manager.getMeetingInfo() == null);
            // The event thread is read through reflection before release so that it can still be
            // joined afterwards.
            Field eventThread = MeetingCallManager.class.getDeclaredField("eventThread");
            eventThread.setAccessible(true);
            Thread thread = (Thread) eventThread.get(manager);
            manager.release();
            stopThread(thread);
        }
        CallEngine engine = engine();
        ((PeerConnectionObserver) field("peerObserver").get(engine)).cancelGatherTimer();
        // The engine worker is stopped only after the manager has been released and the observer's
        // timer cancelled.
        stopThread((CallEventThread) field("worker").get(engine));
        SdkTests.stopServer(server);
    }

    /** The meeting screen as MeetingUtils starts it. */
    static ActivityController<MeetingActivity> launch(String room, String uid, String inviteCode) {
        // uid is passed as both the user id and the password; MeetingUtilsTest expects the same
        // pairing in the intents MeetingUtils starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class);
        intent.putExtra("meetingRoomId", room);
        intent.putExtra("mInviteCode", inviteCode);
        intent.putExtra("meetingUid", uid);
        intent.putExtra("meetingPwd", uid);
        return Robolectric.buildActivity(MeetingActivity.class, intent).setup();
    }

    static CallEngine engine() {
        // The JNI singleton is cast to CallEngine because the tests reach into the call engine's
        // fields.
        return (CallEngine) ZaldaViaJNI.getInstance();
    }

    private static Field field(String name) throws Exception {
        // The fields are declared on the abstract base engine class, so they are looked up there
        // and made accessible.
        Field field = com.zaldavia.jni.webrtc.AbstractCallEngine.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void stopThread(Thread thread) throws InterruptedException {
        // Only a CallEventThread has a loop to end. Any thread is then joined for at most 2 s, so
        // a stuck thread cannot hang teardown, and a null thread is ignored.
        if (thread instanceof CallEventThread) {
            ((CallEventThread) thread).stopLoop();
        }
        if (thread != null) {
            thread.join(2000);
        }
    }
}
