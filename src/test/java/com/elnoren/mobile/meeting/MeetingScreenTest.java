/*
 * Drives a connected meeting screen and checks each effect against both the SDK's meeting manager
 * and the test server's room state. Each test first waits, through connected, until the remote
 * renderer is in the layout. It then clicks controls, injects a second participant through the
 * server's SIP endpoint, removes and restores the room to force a failed sync, or minimises to the
 * floating window. Robolectric's main-looper clock is advanced with idleFor to fire timed work
 * such as the first attendee sync and its retry. Real sleeps and TestApp.idleUntil cover work done
 * on other threads. setUp and tearDown rely on MeetingTests to reset the SDK singletons and to
 * stop every call and thread.
 */
package com.elnoren.mobile.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingManager;
import com.calvodor.multiVoice.RKVMVideoQuality;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.webrtc.SurfaceViewRenderer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MeetingScreenTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = MeetingTests.startServer();
    }

    @After
    public void tearDown() throws Exception {
        MeetingTests.stopServer(server);
    }

    private static MeetingActivity connected(ActivityController<MeetingActivity> controller) throws Exception {
        // A single child in the remote video layout is the point at which the call counts as
        // connected for these tests.
        final RelativeLayout video = controller.get().findViewById(R.id.remote_video_layout);
        TestApp.idleUntil(() -> video.getChildCount() == 1);
        return controller.get();
    }

    private JSONObject members() throws Exception {
        // The member map holds an integer per account; the tests expect 4 after muting and 3 after
        // unmuting.
        return server.state.getJSONObject("meetings").getJSONObject("rooms").getJSONObject("8001").getJSONObject("members");
    }

    private static int icon(MeetingActivity activity, int id) {
        // Robolectric records the resource id each drawable was created from, so this shows which
        // image a button switched to without comparing bitmaps.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean muted(RKCloudMeetingManager manager, String account) {
        // containsKey is checked first so that an attendee who is not yet listed counts as not
        // muted instead of making get(...).isMute() throw.
        return manager.getAttendeeInfos().containsKey(account) && manager.getAttendeeInfos().get(account).isMute();
    }

    @Test
    public void theControlsMuteThroughTheMeetingSwitchTheSpeakerVideoAndCameraAndHangUpClosesTheScreen() throws Exception {
        final MeetingActivity activity = connected(MeetingTests.launch("8001", "1001", ""));
        final RKCloudMeetingManager manager = RKCloudMeeting.rkCloudMeetingManager;

        activity.findViewById(R.id.switch_audio_state).performClick();
        // The icon changes synchronously on click, but the server's member value and the manager's
        // attendee info update asynchronously, so the test waits until both agree.
        assertEquals(R.drawable.meeting_audio_down, icon(activity, R.id.iv_meeting_audio_state));
        TestApp.idleUntil(() -> members().optInt("1001") == 4 && muted(manager, "1001"));
        assertEquals(4, members().getInt("1001"));
        assertTrue(manager.getAttendeeInfos().get("1001").isMute());
        activity.findViewById(R.id.switch_audio_state).performClick();
        TestApp.idleUntil(() -> members().optInt("1001") == 3 && !muted(manager, "1001"));
        assertFalse(muted(manager, "1001"));

        activity.findViewById(R.id.switch_hands_free_state).performClick();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.meeting_hands_free_down, icon(activity, R.id.iv_meeting_hands_fraa_state));
        activity.findViewById(R.id.switch_camera_state).performClick();
        assertEquals(R.drawable.meeting_camera_down, icon(activity, R.id.iv_meeting_camera_state));
        activity.findViewById(R.id.switch_camera_change).performClick();
        assertEquals(R.drawable.meeting_change_camera_down, icon(activity, R.id.iv_meeting_camera_change));
        // Setting high quality on the manager must reach the call engine's shared call data, where
        // the test expects a width of 1280.
        manager.setVideoQuality(RKVMVideoQuality.VIDEO_QUALITY_HIGH);
        assertEquals(1280, MeetingTests.engine().getCallData().videoWidth);

        activity.findViewById(R.id.switch_meeting_drop).performClick();
        // Hang-up finishes the activity at once, while clearing the meeting info and removing the
        // member from the server happen later, hence the wait.
        assertTrue(activity.isFinishing());
        TestApp.idleUntil(() -> manager.getMeetingInfo() == null && !members().has("1001"));
        assertFalse(members().has("1001"));
    }

    private String sip(String op, String... params) throws Exception {
        // Builds a GET URL of the form base/sip/op?name=value& from alternating name and value
        // arguments, URL-encoding only the values and leaving a trailing '&'; for example,
        // sip("hangup", "call", "c1") requests base/sip/hangup?call=c1&. An odd number of params
        // makes params[i + 1] go out of bounds.
        StringBuilder url = new StringBuilder(server.base()).append("/sip/").append(op).append('?');
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            // optString returns an empty string rather than throwing when the reply has no "call"
            // field, so operations without a call id can share this helper.
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).optString("call");
        }
    }

    @Test
    public void attendeesAndMeetingInfoComeFromTheServerMemberEventsUpdateThemAndTimeCountsFromTheConnect() throws Exception {
        connected(MeetingTests.launch("8001", "1001", ""));
        final RKCloudMeetingManager manager = RKCloudMeeting.rkCloudMeetingManager;
        // The timestamp is taken right after the connect is seen and serves as the lower reference
        // point for the progress time checked at the end.
        long connectedAt = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the first sync, half a second after the connect
        TestApp.idleUntil(() -> manager.getAttendeeInfos().containsKey("1002") && manager.getAttendeeInfos().containsKey("1001"));
        assertEquals(2, manager.getAttendeeInfos().size());
        assertEquals(3, manager.getMeetingInfo().getCallState());
        assertEquals(2, manager.getMeetingInfo().getMeetingType());

        // A second party, 1003, joins through the server's SIP dial endpoint with a minimal
        // audio-only SDP; the returned call id is kept so that the same call can be hung up below.
        String other = sip("dial", "user", "1003", "room", "m8001", "sdp", "v=0\r\nm=audio 9 RTP/AVP 0\r\n");
        TestApp.idleUntil(() -> manager.getAttendeeInfos().containsKey("1003"));
        assertEquals(3, manager.getAttendeeInfos().size());
        sip("hangup", "call", other);
        TestApp.idleUntil(() -> !manager.getAttendeeInfos().containsKey("1003"));
        assertEquals(2, manager.getAttendeeInfos().size());

        // The test sleeps until at least 1.1 s after connectedAt, so one whole second has passed.
        // The upper bound allows two extra seconds; for example, after 1.6 s the accepted range is
        // 1 to 3.
        Thread.sleep(Math.max(0, connectedAt + 1100 - System.currentTimeMillis()));
        long seconds = manager.getMeetingProgressTime();
        assertTrue(seconds >= 1 && seconds <= (System.currentTimeMillis() - connectedAt) / 1000 + 2);
    }

    @Test
    public void aFailedAttendeeSyncIsTriedAgainAMinuteLater() throws Exception {
        connected(MeetingTests.launch("8001", "1001", ""));
        final RKCloudMeetingManager manager = RKCloudMeeting.rkCloudMeetingManager;
        JSONObject rooms = server.state.getJSONObject("meetings").getJSONObject("rooms");
        JSONObject room;
        // Removal happens under the state's lock, which the test also takes whenever it changes
        // the server's rooms while the server may be reading them.
        synchronized (server.state) {
            room = (JSONObject) rooms.remove("8001"); // the first sync finds no such meeting
        }
        // Advancing the looper clock fires the first sync, and the real sleep lets the server's
        // reply come back on another thread before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(1000);
        TestApp.idle();
        assertFalse(manager.getAttendeeInfos().containsKey("1002"));

        synchronized (server.state) {
            rooms.put("8001", room);
        }
        // Advancing the looper clock by a minute fires the retry, which now finds the restored
        // room and its member 1002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestApp.idleUntil(() -> manager.getAttendeeInfos().containsKey("1002"));
        assertTrue(manager.getAttendeeInfos().containsKey("1002"));
    }

    @Test
    public void minimisingMovesTheVideoToTheFloatingWindowAndTappingItReturnsToTheMeeting() throws Exception {
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
        // Overlay permission is granted so that minimising can add the floating window through the
        // WindowManager.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MeetingActivity> first = MeetingTests.launch("8001", "1001", "");
        connected(first);
        SurfaceViewRenderer video = RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer();

        first.get().findViewById(R.id.iv_meeeting_min_size).performClick();
        assertTrue(first.get().isFinishing());
        // The finished activity is paused and stopped as the system would do it, before the test
        // inspects where the renderer went.
        first.pause().stop();
        // The same renderer object is moved rather than recreated, so its new parent is the
        // floating window's view.
        View floating = (View) video.getParent();
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().contains(floating));
        assertEquals(View.VISIBLE, floating.getVisibility());

        floating.performClick();
        // Tapping the floating window starts the meeting screen again with the room id. Building
        // an activity from that intent shows that the renderer is re-parented into the new layout.
        Intent back = shadowOf(first.get()).getNextStartedActivity();
        assertEquals("8001", back.getStringExtra("meetingRoomId"));
        MeetingActivity again = Robolectric.buildActivity(MeetingActivity.class, back).setup().get();
        assertSame(again.findViewById(R.id.remote_video_layout), video.getParent());
        // The pause lets pending work settle; state 3 afterwards shows that the call survived the
        // round trip through the floating window.
        Thread.sleep(300);
        TestApp.idle();
        assertEquals(3, RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo().getCallState());
    }
}
