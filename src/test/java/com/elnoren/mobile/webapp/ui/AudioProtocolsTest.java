/*
 * Drives the audio bridge protocols through PageDriver and checks three things: the shared
 * AudioListPlayManager singleton, the broadcasts it sends, and the script handed back to the page.
 * Each test sets the connection type the player sees, opens a page and posts a protocol with a
 * JSON body. It then idles and inspects the player status, the latest dialog or the last evaluated
 * JavaScript. On mobile data a confirmation dialog stands between the call and playback, so that
 * test must press a dialog button and idle before any status is read.
 */
package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.subject.audioplayer.AudioListPlayManager;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioProtocolsTest {

    /**
     * Two-item play list whose activeIndex of 1 selects the second entry, so playback is expected
     * to start on mediaId m2, not m1.
     */
    private static final String LIST = "{\"sourceType\":4,\"activeIndex\":1,\"list\":["
            + "{\"mediaId\":\"m1\",\"url\":\"https://media.example/1.mp3\"},"
            + "{\"mediaId\":\"m2\",\"url\":\"https://media.example/2.mp3\"}]}";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void media() {
        for (String url : new String[] {"https://media.example/1.mp3", "https://media.example/2.mp3"}) {
            // Robolectric's media player only prepares data sources it has been told about; each
            // URL gets a 60000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    private void onNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the network ConnectivityManager reports with a connected one of the given type,
        // such as TYPE_WIFI or TYPE_MOBILE.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void playerPlaysTheListFromItsActiveItemAndStateAnswersIt() {
        // On Wi-Fi no dialog is expected, so the status can be read straight after the call.
        onNetwork(ConnectivityManager.TYPE_WIFI);
        PageDriver page = PageDriver.open("https://pages.example/audio");
        page.call("CLIENT_AUDIO_PLAYER", LIST);
        PlayStatus status = AudioListPlayManager.getInstance().getPlayStatus();
        assertEquals("m2", status.getMediaId());
        assertEquals(1, status.getControlConfig().getPlayState());

        // The state query sends an empty JSON body; the status comes back inside jsBridge.trigger
        // as a quoted JSON string, hence the escaped quotes in the expected fragments.
        page.call("CLIENT_AUDIO_STATE", "{}");
        assertTrue(page.lastToPage(), page.lastToPage().startsWith("jsBridge.trigger(\"CLIENT_AUDIO_STATE\""));
        assertTrue(page.lastToPage(), page.lastToPage().contains("\\\"mediaId\\\":\\\"m2\\\""));
        assertTrue(page.lastToPage(), page.lastToPage().contains("\\\"playState\\\":1"));
    }

    @Test
    public void onMobileDataThePlayerAsksFirstAndCancelTellsListenersItIsNotPlaying() {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        PageDriver page = PageDriver.open("https://pages.example/audio");
        // Renaming m2 ties the broadcast checked below to this call rather than to the later one.
        page.call("CLIENT_AUDIO_PLAYER", LIST.replace("m2", "m2-mobile"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idled after the click so the broadcast sent on cancel is recorded before it is read.
        PageDriver.idle();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast carries the status as the serializable "status" extra; after cancel
        // it names the cancelled item with play state 2, not the 1 expected while playing.
        PlayStatus told = (PlayStatus) sent.get(sent.size() - 1).getSerializableExtra("status");
        assertEquals("m2-mobile", told.getMediaId());
        assertEquals(2, told.getControlConfig().getPlayState());

        // A second call with the original list shows a new dialog; its positive button is expected
        // to let playback reach play state 1.
        page.call("CLIENT_AUDIO_PLAYER", LIST);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PageDriver.idle();
        assertEquals(1, AudioListPlayManager.getInstance().getPlayStatus().getControlConfig().getPlayState());
        // Checked on the first dialog, kept from before the cancel.
        assertEquals(context.getString(R.string.ok), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * Posts a record request, opens the recorder from the intent the viewer started, and presses
     * btnOk twice. It then hands the recorder's result code and intent back through answer and
     * returns the script the page received last.
     */
    private String record(PageDriver page, String request) {
        page.call("CLIENT_AUDIO_RECORD", request);
        Intent recorder = page.nextStarted();
        ActivityController<AudioRecordActivity> screen = Robolectric.buildActivity(AudioRecordActivity.class, recorder).setup();
        screen.get().findViewById(R.id.btnOk).performClick();
        screen.get().findViewById(R.id.btnOk).performClick();
        page.answer(shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        return page.lastToPage();
    }

    @Test
    public void recordAnswersTheRecordingAsCloudDataOrAsAnAttachment() {
        PageDriver page = PageDriver.open("https://pages.example/homework");
        // With from 1 the answer is expected to embed an HTML audio element and a duration; with
        // from 0 it carries attachmentType 26 and a localPath.
        String cloud = record(page, "{\"from\":1}");
        assertTrue(cloud, cloud.startsWith("jsBridge.trigger(\"CLIENT_AUDIO_RECORD\""));
        assertTrue(cloud.contains("<audio controls src=") && cloud.contains("duration"));

        String attachment = record(page, "{\"from\":0}");
        assertTrue(attachment, attachment.contains("\\\"attachmentType\\\":26") && attachment.contains("localPath"));
    }
}
