/*
 * Checks that dialling a meeting room goes through the SDK to the test server. The first test
 * launches the meeting screen and waits until the remote renderer sits in its video layout, then
 * checks the call state and the server's member list. The second test points the room's TCP port
 * at a closed port, calls dial directly and records every state callback. Each test starts with a
 * fresh meeting module and server from MeetingTests.startServer. In tearDown,
 * MeetingTests.stopServer hangs up any call and stops the threads.
 */
package com.elnoren.mobile.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingDialTest {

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
    public void theMeetingScreenStartsTheSdkDialsTheRoomAndShowsTheRemoteVideoOnceConnected() throws Exception {
        MeetingActivity activity = MeetingTests.launch("8001", "1001", "").get();
        final RelativeLayout video = activity.findViewById(R.id.remote_video_layout);
        // The renderer is added to the layout only once the call is up, so a single child is the
        // signal to go on; the assertions below then check that this child is the manager's own
        // remote renderer.
        TestApp.idleUntil(() -> video.getChildCount() == 1);

        assertSame(RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer(), video.getChildAt(0));
        assertEquals(3, RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo().getCallState());
        // The server's record for room 8001 shows whether the dial registered account 1001 as a
        // member, independently of what the client believes.
        JSONObject members = server.state.getJSONObject("meetings").getJSONObject("rooms")
                .getJSONObject("8001").getJSONObject("members");
        assertTrue(members.has("1001"));
    }

    @Test
    public void aDialThatDoesNotConnectWithinFifteenSecondsFailsWithTheDialTimeoutReason() throws Exception {
        int deadPort;
        // Binding port 0 gets a free port from the system, and closing the socket at once leaves a
        // port that nothing listens on, so the room's TCP connection cannot be made.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        server.state.getJSONObject("meetings").getJSONObject("rooms").getJSONObject("8001").put("tcp", deadPort);
        final boolean[] ready = {false};
        // The handler sets the flag only when init reports arg1 == 0, and the test waits for it
        // before touching rkCloudMeetingManager.
        MeetingSdk.getInstance().setCallbackHandler(new android.os.Handler(msg -> ready[0] = msg.arg1 == 0));
        MeetingSdk.getInstance().init(RuntimeEnvironment.getApplication(), "1001", "1001");
        TestApp.idleUntil(() -> ready[0]);

        // Each callback appends its state and reason as a pair, so four entries mean exactly two
        // callbacks.
        final List<Integer> states = new ArrayList<>();
        RKCloudMeeting.rkCloudMeetingManager.dial("8001", RKCloudMeetingType.MEETING_TYPE_VIDEO,
                RKCloudVMRslType.VIDEO_MEETING_RSL_720, new RKCloudMeetingStateCallBack() {
                    @Override
                    public void onCallStateCallback(int callState, int stateReason) {
                        states.add(callState);
                        states.add(stateReason);
                    }

                    @Override
                    public void onConfStateSYNCallBack() {
                    }

                    @Override
                    public void onConfStateChangeCallBack() {
                    }

                    @Override
                    public void onConfMemberStateChangeCallBack(String account, int state) {
                    }
                });
        TestApp.idleUntil(() -> states.size() == 4);
        // Sleeping and idling once more gives any later callback time to arrive, so the exact-list
        // assertion also proves that no third pair followed (2, 4000) and (4, 4003).
        Thread.sleep(500);
        TestApp.idle();

        assertEquals(Arrays.asList(2, 4000, 4, 4003), states);
    }
}
