/*
 * Robolectric tests for LiveActivity, each launched with the same extras the entry gate passes,
 * and taken through pause, stop and destroy whenever a test built one. A viewer plays the stream
 * beside a web chat fragment and leaves with the player's right button. A malformed params string
 * makes the activity finish during onCreate. A host must accept LiveProtocolActivity before
 * pushing and then ends the live from the back menu. The last test also checks that the agreement
 * is remembered, so a second start goes straight in.
 */
package com.elnoren.mobile.live;

import static com.elnoren.mobile.live.LiveTesting.live;
import static com.elnoren.mobile.live.LiveTesting.paramsOf;
import static com.elnoren.mobile.live.LiveTesting.playable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The live screen, started with a live's params as the entry gate starts it. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    private StubServer server;
    /**
     * Holds the controller of the screen built by start, so that tearDown can run its lifecycle
     * down. A test that starts again has to destroy the old controller first.
     */
    private ActivityController<LiveActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        TestApp.stopServer(server);
    }

    /**
     * Builds and fully sets up the activity and stores its controller in screen. A second call
     * overwrites that field, so the caller must already have destroyed the earlier screen.
     */
    private LiveActivity start(String streamName) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("liveParams", paramsOf(server, streamName))
                .putExtra("subTitle", server.base() + "/page/livedetail?streamName=" + streamName);
        screen = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        return screen.get();
    }

    @Test
    public void watchingALivePlaysItBesideItsWebChatAndClosingFinishes() throws Exception {
        TestApp.logIn(TestApp.provideAccountService(), "13800000006", "secret6");
        // Registers the stream's RTMP pull URL with the stub server as playable. This must happen
        // before start so that the player can open the stream.
        playable(server, live(server, "s1005a").getJSONObject("pullUrl").getString("rtmpPullUrl"));
        final LiveActivity activity = start("s1005a");
        final LiveController controller = activity.findViewById(R.id.live_controller);
        // Waits for two independent async results: the player running, and the server having
        // received a viewer report.
        TestApp.idleUntil(() -> controller.getLivePlayer().isPlaying() && live(server, "s1005a").has("viewers"));

        assertTrue(controller.getLivePlayer().isPlaying());
        // The stub server counts exactly one view under the viewer key 51006.
        assertEquals(1, live(server, "s1005a").getJSONObject("viewers").getJSONObject("51006").getInt("views"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.web_chat) instanceof WebAppViewerFragment);

        // The right button of the player window closes the whole screen.
        activity.findViewById(R.id.player_window).findViewById(R.id.ibtn_right).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableParamsCloseTheScreenWithoutACrash() throws Exception {
        TestApp.logIn(TestApp.provideAccountService(), "13800000006", "secret6");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("liveParams", "{not json").putExtra("subTitle", "");
        // Only create() is run, because the activity finishes during onCreate. This controller
        // stays local and is destroyed here, so screen remains null for tearDown.
        ActivityController<LiveActivity> closed = Robolectric.buildActivity(LiveActivity.class, intent).create();
        assertTrue(closed.get().isFinishing());
        closed.destroy();
    }

    @Test
    public void theHostAgreesToTheProtocolOnceThenPushesAndEndsTheLive() throws Exception {
        TestApp.logIn(TestApp.provideAccountService(), "13800000005", "secret5");
        LiveActivity activity = start("s1005b");
        // For the host's own stream, the screen first starts the protocol activity for a result
        // instead of streaming.
        Intent protocol = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LiveProtocolActivity.class.getName(), protocol.getComponent().getClassName());

        Activity protocolScreen = Robolectric.buildActivity(LiveProtocolActivity.class, protocol).setup().get();
        protocolScreen.findViewById(R.id.btn_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(protocolScreen).getResultCode());
        // The agreement result is handed back by hand, because Robolectric does not pass one
        // activity's result to another.
        shadowOf(activity).receiveResult(protocol, Activity.RESULT_OK, null);

        final LiveController controller = activity.findViewById(R.id.live_controller);
        // Both the push and server livestatus 1 come from async work that follows the agreement.
        TestApp.idleUntil(() -> controller.getLiveStreamer().isPushing() && live(server, "s1005b").getInt("livestatus") == 1);
        assertEquals(1, live(server, "s1005b").getInt("livestatus"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.streamer_window).getVisibility());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestApp.idleUntil(() -> live(server, "s1005b").getInt("livestatus") == 4);
        assertEquals(4, live(server, "s1005b").getInt("livestatus"));
        assertTrue(activity.isFinishing());

        // agreed once: the next own live starts at once
        screen.pause().stop().destroy();
        // Sets the stream's status back to 0 so that it can be started again as a fresh own live.
        live(server, "s1005b").put("livestatus", 0);
        // This time nothing is started for a result, because the earlier agreement was kept.
        assertNull(shadowOf(start("s1005b")).getNextStartedActivityForResult());
    }
}
