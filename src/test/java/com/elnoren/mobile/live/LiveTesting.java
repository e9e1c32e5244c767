package com.elnoren.mobile.live;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.mobile.server.StubServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Test support: the stand-in server's lives as the app's callers hand them on. */
final class LiveTesting {

    private LiveTesting() {
    }

    static JSONObject live(StubServer server, String streamName) throws Exception {
        return server.state.getJSONObject("lives").getJSONObject(streamName);
    }

    /** The live's params JSON, with the server's addresses. */
    static String paramsOf(StubServer server, String streamName) throws Exception {
        return live(server, streamName).toString().replace("{server}", server.base());
    }

    /** Lets the platform player (under the KSY stand-in) play this address: ten minutes of video. */
    static void playable(StubServer server, String address) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address.replace("{server}", server.base())),
                new ShadowMediaPlayer.MediaInfo(600000, 10));
    }

    /** Lets 450 ms pass, by the wall clock and the looper's, so that a player takes the next tap (one in 400 ms). */
    static void nextTap() throws InterruptedException {
        Thread.sleep(450);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
    }
}
