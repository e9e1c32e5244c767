/*
 * Drives ReplayActivity under Robolectric against a StubServer. Each test makes the ended live
 * s1005c's m3u8 address playable and starts the screen with that live's params as the liveParams
 * extra. It then idles until the server state records a replayViewers entry. The first test also
 * checks the seek bar's starting position, pauses and resumes through the play button with time
 * advanced between taps, and leaves through the left button. The second logs in with another
 * account and checks that it is counted under its puid. tearDown uses the screen field, so every
 * test must build the screen first.
 */
package com.elnoren.mobile.live;

import static com.elnoren.mobile.live.LiveTesting.live;
import static com.elnoren.mobile.live.LiveTesting.paramsOf;
import static com.elnoren.mobile.live.LiveTesting.playable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The replay screen, started with an ended live's params as the entry gate starts it. */
@RunWith(RobolectricTestRunner.class)
public class ReplayActivityTest {

    private StubServer server;
    private ActivityController<ReplayActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000006", "secret6");
    }

    @After
    public void tearDown() throws Exception {
        // Runs the activity through the rest of its lifecycle before the server stops, so nothing
        // in the screen still talks to a closed server.
        screen.pause().stop().destroy();
        TestApp.stopServer(server);
    }

    @Test
    public void theReplayStartsWhereTheServerSaysPausesAndPostsTheViewer() throws Exception {
        playable(server, live(server, "s1005c").getJSONObject("downUrl").getString("m3u8Url"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplayActivity.class)
                .putExtra("liveParams", paramsOf(server, "s1005c"))
                .putExtra("subTitle", server.base() + "/page/livedetail?streamName=s1005c");
        // setup() runs create, start and resume, so the replay begins loading before any
        // assertion.
        screen = Robolectric.buildActivity(ReplayActivity.class, intent).setup();
        ReplayActivity activity = screen.get();
        final View player = activity.findViewById(R.id.player_window);
        final SeekBar progress = player.findViewById(R.id.sb_progress);
        // The seek to the server's start time and the viewer report both finish asynchronously, so
        // the test idles until both are visible rather than asserting at once.
        TestApp.idleUntil(() -> progress.getProgress() >= 90000 && live(server, "s1005c").has("replayViewers"));

        // the server's start time is 90 s into the ten-minute replay
        assertEquals(600000, progress.getMax());
        assertTrue(progress.getProgress() >= 90000);
        // 90 000 ms is 1 min 30 s, so the timer text begins with 01:3 whatever the seconds digit
        // has reached.
        assertTrue(((TextView) player.findViewById(R.id.tv_timer)).getText().toString().startsWith("01:3"));
        assertEquals(1, live(server, "s1005c").getJSONObject("replayViewers").getJSONObject("51006").getInt("views"));

        ReplayController controller = activity.findViewById(R.id.replay_controller);
        player.findViewById(R.id.ibtn_play).performClick();
        // The first tap pauses: the replay still counts as started, but its media player is no
        // longer playing.
        assertTrue(controller.getLiveReplay().isStarted());
        assertFalse(isPlaying(controller));
        // Advances both clocks past the player's tap interval so the next tap is not ignored as
        // too soon.
        LiveTesting.nextTap();
        player.findViewById(R.id.ibtn_play).performClick();
        assertTrue(isPlaying(controller));

        LiveTesting.nextTap();
        player.findViewById(R.id.ibtn_left).performClick();
        // The left button closes the screen, so the activity is finishing right after the click.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aViewerWithoutAPictureIsReportedToo() throws Exception {
        TestApp.logIn(TestApp.provideAccountService(), "13800000004", "secret4");
        TestApp.idleUntil(() -> "p1004".equals(LoginManager.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getPuid()));
        playable(server, live(server, "s1005c").getJSONObject("downUrl").getString("m3u8Url"));
        screen = Robolectric.buildActivity(ReplayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReplayActivity.class).putExtra("liveParams", paramsOf(server, "s1005c"))).setup();
        TestApp.idleUntil(() -> live(server, "s1005c").has("replayViewers"));
        assertEquals(1, live(server, "s1005c").getJSONObject("replayViewers").getJSONObject("p1004").getInt("views"));
    }

    /**
     * The controller exposes only the replay view, so its private player field is read by
     * reflection and the media player is asked directly whether it is playing.
     */
    private static boolean isPlaying(ReplayController controller) throws Exception {
        java.lang.reflect.Field field = LiveReplayView.class.getDeclaredField("player");
        field.setAccessible(true);
        return ((com.ksyun.media.player.KSYMediaPlayer) field.get(controller.getLiveReplay())).isPlaying();
    }
}
