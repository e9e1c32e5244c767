/*
 * Drives the note video helper against a stub server, checking the three paths a play request can
 * take. On Wi-Fi the helper starts the player screen with the server address built from the
 * attachment's object id. The player screen downloads that address into a cache file and plays it,
 * and a later play of the same attachment passes the cached path instead. On mobile data the
 * helper first shows a dialog and starts the player only after the positive button. A stored file
 * relation whose crc matches the attachment's object id makes the helper open that local file
 * straight away.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.clouddisk.CloudTests;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.dao.FileRelationDao;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.elnoren.mobile.note.video.VideoPlayHelper;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.util.AppConstants;
import com.fanzhou.storage.PathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Playing a note's video attachment: its URL from the cloud status, a cache, and the mobile-data question. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayHelperTest {

    /**
     * Stub server started fresh for each test and stopped in tearDown.
     */
    private StubServer server;
    private Activity activity;
    /**
     * Stays null unless a test builds the player screen itself, which tearDown relies on.
     */
    private ActivityController<VideoViewActivity> player;
    /**
     * Every shadow media player created during the test, in creation order, so index 0 is the
     * first one any screen opened.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        CloudTests.deleteTree(new File(AppConstants.DATA_DIR));
        // Each media source reports a 60000 ms duration with no preparation delay, so players
        // reach STARTED without waiting.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        // A plain activity serves as the helper's context, and its started intents are read back
        // through its shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (player != null) {
            // The player screen is driven through its whole lifecycle so its media player is
            // released before the next test.
            player.pause().stop().destroy();
        }
        TestApp.stopServer(server);
    }

    /**
     * Builds the attachment used in every test: object id "o-lecture", an .mp4 title and the given
     * byte length, with no local object id or URL set.
     */
    private static AttVideo lecture(long length) {
        AttVideo video = new AttVideo();
        video.setObjectId2("o-lecture");
        video.setFileTitle("lecture.mp4");
        video.setFileLength(length);
        return video;
    }

    private Intent nextPlayer() throws Exception {
        // The helper may start the player after background work, so this idles until an intent is
        // queued and then consumes it.
        TestApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void anAttachedVideoIsFetchedOnceIntoTheCacheAndThenPlaysFromIt() throws Exception {
        CloudTests.onNetwork(ConnectivityManager.TYPE_WIFI);
        new VideoPlayHelper(activity).playVideo(lecture(4096));
        Intent first = nextPlayer();
        String url = first.getStringExtra("attVideo_path");
        // The address is the server base plus "/pan/file?objectid=" and the attachment's object
        // id, e.g. "o-lecture".
        assertEquals(server.base() + "/pan/file?objectid=o-lecture", url);

        // the player screen fetches the address into the cache, then plays the cached file
        player = Robolectric.buildActivity(VideoViewActivity.class, first).setup();
        // The cache location is derived from the URL alone, so a second play with the same object
        // id maps to the same file.
        File cached = new File(PathUtil.getCachePath(url));
        // Waiting for STARTED also guarantees the download into the cache has finished before the
        // file is read.
        TestApp.idleUntil(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertArrayEquals("stand-in video: lecture one".getBytes("UTF-8"), Files.readAllBytes(cached.toPath()));
        assertEquals(DataSource.toDataSource(cached.getPath()), players.get(0).getDataSource());

        // a second play finds the cached file and opens it without asking for a download
        new VideoPlayHelper(activity).playVideo(lecture(4096));
        // The second intent carries the cached file's absolute path, not the server address.
        assertEquals(cached.getAbsolutePath(), nextPlayer().getStringExtra("attVideo_path"));
    }

    @Test
    public void onMobileDataTheHelperAsksBeforePlaying() throws Exception {
        CloudTests.onNetwork(ConnectivityManager.TYPE_MOBILE);
        new VideoPlayHelper(activity).playVideo(lecture(4096));
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Before the user answers, no player intent may have been queued.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming yields the same server address the Wi-Fi path uses.
        assertEquals(server.base() + "/pan/file?objectid=o-lecture", nextPlayer().getStringExtra("attVideo_path"));
    }

    @Test
    public void aVideoWithAStoredLocalCopyPlaysItWithoutAsking() throws Exception {
        File local = new File(AppConstants.DATA_DIR, "kept.mp4");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "kept".getBytes("UTF-8"));
        FileRelation relation = new FileRelation();
        relation.setCrc("crc-lecture");
        relation.setLocalPath(local.getPath());
        // The relation is keyed by crc, which matches the object id set on the attachment below.
        FileRelationDao.getInstance(activity).insert(relation);
        // Mobile data is switched on after the insert, so the local copy must win over the dialog.
        CloudTests.onNetwork(ConnectivityManager.TYPE_MOBILE);

        AttVideo video = lecture(4096);
        video.setObjectId("crc-lecture");
        video.setUrl(server.base() + "/pan/file?objectid=o-lecture");
        new VideoPlayHelper(activity).playVideo(video);
        assertEquals(local.getAbsolutePath(), nextPlayer().getStringExtra("attVideo_path"));
        // No dialog may have appeared at any point, not just before the player intent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
