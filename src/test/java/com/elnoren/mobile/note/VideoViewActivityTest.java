/*
 * Exercises the player screen opened on a local clip file, from playback controls through its
 * long-press menu. Each test starts with the screen built and its first media player in STARTED.
 * The controls toggle pause and play, seek on thumb release, and release the player on destroy.
 * The long-press popup forwards the clip, copies it into the gallery through the content resolver,
 * or uploads it to a cloud folder picked in a second screen. That screen's result is handed back
 * by hand before the upload is checked on the stub server.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.clouddisk.CloudTests;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.util.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The video player screen on a local file: play, pause, seek, release, and its long-press options. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    /**
     * Needed by the cloud-upload test, which reads uploaded files from its state.
     */
    private StubServer server;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<VideoViewActivity> controller;
    private VideoViewActivity screen;
    /**
     * The local clip every test plays, written fresh under the data directory in setUp.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        CloudTests.deleteTree(new File(AppConstants.DATA_DIR));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        video = new File(AppConstants.DATA_DIR, "clip.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("stand-in clip".getBytes("UTF-8"));
        }
        // TYPE_LOCAL makes the screen play the given path directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("attVideo_path", video.getPath()).putExtra("video_type", VideoViewActivity.TYPE_LOCAL);
        controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        screen = controller.get();
        // Tests rely on players.get(0) being this screen's player and already playing.
        TestApp.idleUntil(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @After
    public void tearDown() throws Exception {
        // The first test destroys the screen itself, so a second destroy is skipped.
        if (!screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        TestApp.stopServer(server);
    }

    /**
     * Long-pressing the surface opens the options popup, and the newest popup window is the one
     * just shown.
     */
    private void choose(int option) {
        screen.findViewById(R.id.sv).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(option).performClick();
    }

    @Test
    public void theScreenPlaysPausesSeeksAndReleasesThePlayer() {
        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(video.getPath()), player.getDataSource());
        // The 60000 ms duration from setUp is 60 seconds, shown as "01:00".
        assertEquals("01:00", ((android.widget.TextView) screen.findViewById(R.id.video_tv_total_time)).getText().toString());

        // Each click on the same button flips the state, so two clicks return to STARTED.
        screen.findViewById(R.id.video_ib_play_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        screen.findViewById(R.id.video_ib_play_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // the user lets the thumb go at 0:30
        SeekBar thumb = new SeekBar(screen);
        thumb.setMax(60000);
        thumb.setProgress(30000);
        screen.onStopTrackingTouch(thumb);
        TestApp.idle();
        // At least 30000, because playback keeps advancing while the looper idles; the message
        // shows the actual position on failure.
        assertTrue(String.valueOf(player.getCurrentPositionRaw()), player.getCurrentPositionRaw() >= 30000);

        // Pausing first shows that release happens on destroy regardless of playback state.
        screen.findViewById(R.id.video_ib_play_pause).performClick();
        controller.pause().stop().destroy();
        // END is the state a released shadow media player reaches.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void longPressForwardsTheVideoAndSavesItToTheGallery() throws Exception {
        choose(R.id.tv_video_forward);
        // Forwarding starts the forward screen with a parcelled source that lists the clip's local
        // path first.
        Intent forward = shadowOf(screen).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        SourceData source = forward.getParcelableExtra(ForwardActivity.EXTRA_SOURCE_DATA);
        assertEquals(3, source.getSourceType());
        assertEquals(video.getPath(), source.getVideoInfoList().get(0).getLocalPath());

        // Collects whatever the screen writes into the gallery row it inserts.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // the fresh app's first row
        shadowOf(screen.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        choose(R.id.tv_video_savetogallery);
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(screen.getContentResolver()).getInsertStatements();
        // The last insert is taken because the save happens last; earlier inserts may exist.
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(inserts.size() - 1).getUri());
        assertEquals("video/mp4", row.getAsString(MediaStore.Video.Media.MIME_TYPE));
        assertTrue(row.getAsString(MediaStore.Video.Media.DISPLAY_NAME).endsWith(".mp4"));
        // The gallery row must receive the clip's exact bytes.
        assertEquals("stand-in clip", gallery.toString("UTF-8"));
    }

    @Test
    public void longPressSavesTheVideoIntoAChosenDiskFolder() throws Exception {
        // The cloud option works on the logged-in user's disk, so the stub account logs in first.
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
        choose(R.id.tv_video_save_cloud);
        // The folder picker is started for a result, which is later delivered through
        // receiveResult.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CloudChooseFolderActivity.class.getName(), pick.getComponent().getClassName());

        // the folder picker lists the top folders; tapping one answers with it
        CloudChooseFolderActivity chooser = Robolectric.buildActivity(CloudChooseFolderActivity.class, pick).setup().get();
        RecyclerView list = (RecyclerView) chooser.findViewById(R.id.recycler_view);
        // Folder rows load asynchronously, so this waits until the "作业" row appears.
        CloudTests.settle(() -> CloudTests.rows(list).containsKey("作业"));
        // The root entry comes first, followed by the two top folders in server order.
        assertEquals("[根目录, 课件, 作业]", CloudTests.rows(list).keySet().toString());
        CloudTests.rows(list).get("作业").performClick();
        // A tap on a folder row finishes the picker with its result set.
        assertTrue(chooser.isFinishing());
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // The upload runs in the background; the success banner becoming visible marks its end.
        CloudTests.settle(() -> screen.findViewById(R.id.rl_upload_success).getVisibility() == View.VISIBLE);
        JSONArray files = server.state.getJSONObject("pan").getJSONArray("files");
        // The newest server file is taken as the one just uploaded.
        JSONObject uploaded = files.getJSONObject(files.length() - 1);
        // The picked "作业" folder corresponds to parent id "f-homework" on the server.
        assertEquals("f-homework", uploaded.getString("parent"));
        // The name is "视频" followed by 14 digits and ".mp4".
        assertTrue(uploaded.getString("name"), uploaded.getString("name").matches("视频\\d{14}\\.mp4"));
        // Downloading the uploaded object back proves the clip's bytes reached the server
        // unchanged.
        String download = com.fanzhou.util.NetworkUtils.fetchString(server.base() + "/pan/file?objectid=" + uploaded.getString("objectId"));
        assertEquals("stand-in clip", download);
        // Uploading leaves the player screen open.
        assertFalse(screen.isFinishing());
    }
}
