/*
 * Robolectric tests for LiveController, hosted directly as the content view of a plain
 * AppCompatActivity with no LiveActivity around it. open logs in, attaches a fresh controller, and
 * installs a callback that appends a short line to told for each event, so tests can check which
 * callbacks fired and in what order. The viewer test plays the pull URL, reports the viewer and
 * reacts to the server's status poll. The host tests push, end the live through the back menu, and
 * check that a second live is refused while hosting. The last test drives the player's buttons,
 * pause and resume, and the reward page.
 */
package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The live window (LiveController) as its screen hosts it: watching, hosting, and the player's controls. */
@RunWith(RobolectricTestRunner.class)
public class LiveControllerTest {

    private StubServer server;
    private AppCompatActivity screen;
    private LiveController controller;
    /**
     * Event log in call order. Live events add "start", "exit" or "back" with the stream name, and
     * size changes add "streamer" or "player" with the WindowStyle.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // The controller is paused and destroyed by hand, because nothing else here drives its
        // lifecycle.
        if (controller != null) {
            controller.onPauseLive();
            controller.onDestroyLive();
        }
        TestApp.stopServer(server);
    }

    /**
     * Must run before any controller call, because it sets screen, controller and the callback.
     * Each call logs in, sets up a new activity and replaces the controller.
     */
    private void open(String phone, String password) throws Exception {
        TestApp.logIn(TestApp.provideAccountService(), phone, password);
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        controller = new LiveController(screen);
        screen.setContentView(controller);
        controller.setOnLiveCallback(new LiveCallback() {
            @Override
            public void onLiveStart(LiveParams live) {
                told.add("start " + live.getStreamName());
            }

            @Override
            public void onLiveExit(LiveParams live) {
                told.add("exit " + live.getStreamName());
            }

            @Override
            public void onLiveBack(LiveParams live) {
                told.add("back " + live.getStreamName());
            }

            @Override
            public void onWindowSizeChanged(WindowStyle style, int width, int height) {
                told.add("streamer " + style);
            }

            @Override
            public void onPlayerWindowSizeChanged(WindowStyle style, int width, int height) {
                told.add("player " + style);
            }
        });
    }

    /**
     * Thin wrappers that bind the LiveTesting helpers to this test's server.
     */
    private JSONObject live(String streamName) throws Exception {
        return LiveTesting.live(server, streamName);
    }

    private String paramsOf(String streamName) throws Exception {
        return LiveTesting.paramsOf(server, streamName);
    }

    private View player(int id) {
        return screen.findViewById(R.id.player_window).findViewById(id);
    }

    private void playable(String streamName) throws Exception {
        LiveTesting.playable(server, live(streamName).getJSONObject("pullUrl").getString("rtmpPullUrl"));
    }

    /**
     * Advances the main looper's clock so that delayed posts, such as the status poll, get to run.
     */
    private void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void watchingPlaysThePullUrlReportsTheViewerFollowsTheStatusAndCloses() throws Exception {
        playable("s1005a");
        open("13800000006", "secret6");

        controller.startLive(paramsOf("s1005a"), null);
        TestApp.idleUntil(() -> controller.getLivePlayer().isPlaying()
                && live("s1005a").has("viewers"));

        assertTrue(controller.getLivePlayer().isPlaying());
        assertEquals(View.GONE, player(R.id.status_panel).getVisibility());
        assertEquals("钱七", ((TextView) player(R.id.tv_anchor)).getText().toString());
        assertEquals(1, live("s1005a").getJSONObject("viewers").getJSONObject("51006").getInt("views"));

        // the host ends the live: the next poll, 5 s on, shows it
        live("s1005a").put("livestatus", 4);
        waitFor(5000);
        // Once the poll has run, the status panel shows that the live has ended and the player is
        // no longer playing.
        TestApp.idleUntil(() -> player(R.id.status_panel).getVisibility() == View.VISIBLE);
        assertEquals("直播已结束", ((TextView) player(R.id.tv_status)).getText().toString());
        assertFalse(controller.getLivePlayer().isPlaying());

        LiveTesting.nextTap();
        // The status panel's button hides the player window and reports back for the stream.
        player(R.id.btn_status_operate).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.player_window).getVisibility());
        assertTrue(told.contains("back s1005a"));
    }

    @Test
    public void aViewerWithoutAPictureIsReportedToo() throws Exception {
        playable("s1005a");
        // A different account logs in here, and its viewer report still arrives, under key p1004.
        open("13800000004", "secret4");
        controller.startLive(paramsOf("s1005a"), null);
        TestApp.idleUntil(() -> live("s1005a").has("viewers"));
        assertEquals(1, live("s1005a").getJSONObject("viewers").getJSONObject("p1004").getInt("views"));
    }

    @Test
    public void hostingPushesToThePushUrlAndEndingTheLiveStopsIt() throws Exception {
        open("13800000005", "secret5");

        // For the host's own stream the controller pushes instead of playing. The server status
        // becomes 1 and onLiveStart fires.
        controller.startLive(paramsOf("s1005b"), null);
        TestApp.idleUntil(() -> controller.getLiveStreamer().isPushing() && live("s1005b").getInt("livestatus") == 1
                && told.contains("start s1005b"));
        assertEquals(1, live("s1005b").getInt("livestatus"));
        assertTrue(told.contains("start s1005b"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.streamer_window).getVisibility());

        // back shows the close menu; its first item ends the live
        assertTrue(controller.handleBack());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        TestApp.idleUntil(() -> live("s1005b").getInt("livestatus") == 4);

        assertEquals(4, live("s1005b").getInt("livestatus"));
        // Ending the live stops the push, hides the streamer window and reports exit for the
        // stream.
        assertFalse(controller.getLiveStreamer().isPushing());
        assertEquals(View.GONE, screen.findViewById(R.id.streamer_window).getVisibility());
        assertTrue(told.contains("exit s1005b"));
    }

    @Test
    public void aSecondLiveWhileHostingIsRefusedAndTheCloseMenuStillEndsTheHostedOne() throws Exception {
        open("13800000005", "secret5");
        controller.startLive(paramsOf("s1005b"), null);
        TestApp.idleUntil(() -> controller.getLiveStreamer().isPushing() && live("s1005b").getInt("livestatus") == 1);

        // Starting another stream while pushing leaves the hosted one in charge. The close menu
        // still ends s1005b, and s1005d keeps livestatus 1.
        controller.startLive(paramsOf("s1005d"), null);
        assertTrue(controller.handleBack());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        TestApp.idleUntil(() -> live("s1005b").getInt("livestatus") == 4);
        assertEquals(4, live("s1005b").getInt("livestatus"));
        assertEquals(1, live("s1005d").getInt("livestatus"));
    }

    @Test
    public void playerControlsSwitchWindowsPauseAndOpenTheRewardPage() throws Exception {
        playable("s1005a");
        open("13800000006", "secret6");
        controller.startLive(paramsOf("s1005a"), null);
        TestApp.idleUntil(() -> controller.getLivePlayer().isPlaying());

        // The left button shrinks the player to SMALL and hides the control panel. A tap on the
        // focus panel brings back NORMAL.
        player(R.id.ibtn_left).performClick();
        assertEquals("player SMALL", told.get(told.size() - 1));
        assertEquals(View.GONE, player(R.id.control_panel).getVisibility());

        LiveTesting.nextTap();
        player(R.id.focus_panel).performClick();
        assertEquals("player NORMAL", told.get(told.size() - 1));

        LiveTesting.nextTap();
        player(R.id.ibtn_zoom).performClick();
        // The change to LARGE is reported only after a delay, so the clock is advanced before the
        // log is checked.
        waitFor(300);
        assertEquals("player LARGE", told.get(told.size() - 1));

        // Pause and resume reach the underlying MediaPlayer, and its shadow reports whether it is
        // really playing.
        controller.onPauseLive();
        assertFalse(shadowOf(controllerMediaPlayer()).isReallyPlaying());
        controller.onResumeLive();
        assertTrue(shadowOf(controllerMediaPlayer()).isReallyPlaying());

        // The reward button opens WebAppCommonViewer on the reward page, with post data starting
        // with category, puid, sid and res.
        player(R.id.vr_reward).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), opened.getComponent().getClassName());
        WebViewerParams page = opened.getParcelableExtra("webViewerParams");
        assertTrue(page.getUrl().endsWith("/page/reward"));
        assertTrue(page.getPostData().startsWith("category=12&puid=51005&sid=s1005a&res="));
    }

    /**
     * Reaches through two private fields named player, first on LivePlayerView and then on the
     * object that field holds, to get the android MediaPlayer. It breaks if either field is
     * renamed.
     */
    private android.media.MediaPlayer controllerMediaPlayer() throws Exception {
        java.lang.reflect.Field playerField = LivePlayerView.class.getDeclaredField("player");
        playerField.setAccessible(true);
        Object ksy = playerField.get(controller.getLivePlayer());
        java.lang.reflect.Field inner = ksy.getClass().getDeclaredField("player");
        inner.setAccessible(true);
        return (android.media.MediaPlayer) inner.get(ksy);
    }
}
