/*
 * Tests the static MeetingUtils entry points against the test server. createMeeting is checked
 * through its callback for the new room's attachment and for a single error. The join calls are
 * checked through the intents they start from a host activity, and a running meeting is shown to
 * block a second join. The test also checks how the SDK turns queued server messages into the
 * invited list. Every test gets its fresh meeting module and server from MeetingTests.
 */
package com.elnoren.mobile.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingInvitedInfoBean;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingUtilsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = MeetingTests.startServer();
    }

    @After
    public void tearDown() throws Exception {
        MeetingTests.stopServer(server);
    }

    @Test
    public void createMeetingGivesAMeetingAttachmentWithTheServersNewIdAndAServerErrorOnlyOnce() throws Exception {
        // The lists are synchronized because the callbacks may arrive on a thread other than the
        // one that reads the lists.
        final List<Attachment> made = Collections.synchronizedList(new ArrayList<>());
        final List<String> errors = Collections.synchronizedList(new ArrayList<>());
        MeetingCallback callback = new MeetingCallback() {
            @Override
            public void onSuccess(Attachment attachment) {
                made.add(attachment);
            }

            @Override
            public void onError(String message) {
                errors.add(message);
            }
        };
        MeetingUtils.createMeeting(RuntimeEnvironment.getApplication(), "physics", 2, callback);
        // Waiting for either outcome makes an unexpected error fail at made.get(0) instead of
        // waiting only for a success.
        TestApp.idleUntil(() -> made.size() + errors.size() > 0);
        // The server assigns 8002, the id after the seeded room 8001, and stores the requested
        // name under it, which the last assertion reads back.
        assertEquals(36, made.get(0).getAttachmentType());
        assertEquals("8002", made.get(0).getAtt_meeting().getMeetingID());
        assertEquals("physics", server.state.getJSONObject("meetings").getJSONObject("rooms").getJSONObject("8002").getString("name"));

        MeetingUtils.createMeeting(RuntimeEnvironment.getApplication(), "", 2, callback);
        TestApp.idleUntil(() -> errors.size() > 0);
        // The pause gives a second callback time to arrive, so the singleton list shows that
        // exactly one error came and that no success followed it.
        Thread.sleep(200);
        assertEquals(Collections.singletonList("meeting name missing"), errors);
        assertEquals(1, made.size());
    }

    @Test
    public void joiningOpensTheMeetingScreenWithRoomUserAndCodeAndASecondMeetingIsRefused() throws Exception {
        // After logging in as 1001, that account is the meeting user whose id and password the
        // join intents carry.
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        MeetingUtils.joinByRoomId(host, "8001");
        Intent byRoom = shadowOf(host).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), byRoom.getComponent().getClassName());
        assertEquals("8001", byRoom.getStringExtra("meetingRoomId"));
        assertEquals("1001", byRoom.getStringExtra("meetingUid"));
        assertEquals("1001", byRoom.getStringExtra("meetingPwd"));

        MeetingUtils.joinByInviteJson(host, "{\"\": 8001, \"incode\": \"K7Q2\"}");
        Intent invited = shadowOf(host).getNextStartedActivity();
        assertEquals("8001", invited.getStringExtra("meetingRoomId"));
        assertEquals("K7Q2", invited.getStringExtra("mInviteCode"));
        // Building the screen from the invitation intent shows the invite code in its own view.
        // Waiting for the remote video means a meeting is running before the next join.
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, invited).setup().get();
        TextView code = meeting.findViewById(R.id.tv_meeting_invite_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals("K7Q2", code.getText().toString());
        final RelativeLayout video = meeting.findViewById(R.id.remote_video_layout);
        TestApp.idleUntil(() -> video.getChildCount() == 1);

        // While a meeting is running, the join starts no activity at all.
        MeetingUtils.joinByRoomId(host, "8002");
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void anInvitationMessageBecomesTheInvitedInfoList() throws Exception {
        JSONObject sdk = server.state.getJSONObject("sdk");
        // Two messages are queued for 1001 with serials 1 and 2: an INV for room 8001 from 1002,
        // then an END for the same room. The server's serial counter is set to match.
        sdk.getJSONObject("messages").put("1001", new JSONArray()
                .put(new JSONObject().put("sl", 1).put("ptype", 6).put("type", "INV").put("room", "8001")
                        .put("srcname", "1002").put("time", 1700000000000L))
                .put(new JSONObject().put("sl", 2).put("ptype", 6).put("type", "END").put("room", "8001")));
        sdk.put("serial", 2);

        MeetingSdk.getInstance().init(RuntimeEnvironment.getApplication(), "1001", "1001");
        TestApp.idleUntil(() -> RKCloudMeeting.rkCloudMeetingManager != null
                && !RKCloudMeeting.rkCloudMeetingManager.getInvitedInfos().isEmpty());
        // both messages are handled once the server holds their acknowledgement
        TestApp.idleUntil(() -> {
            // The server removes acknowledged messages from this queue, so an empty array means
            // the client handled and acknowledged both.
            synchronized (server.state) {
                return sdk.getJSONObject("messages").getJSONArray("1001").length() == 0;
            }
        });

        List<RKCloudMeetingInvitedInfoBean> invited = RKCloudMeeting.rkCloudMeetingManager.getInvitedInfos();
        // After both messages the list holds exactly one entry, carrying the INV's room and
        // sender.
        assertEquals(1, invited.size());
        assertEquals("8001", invited.get(0).getRoomId());
        assertEquals("1002", invited.get(0).getInviter());
        assertTrue(sdk.getJSONObject("messages").getJSONArray("1001").length() == 0);
    }
}
