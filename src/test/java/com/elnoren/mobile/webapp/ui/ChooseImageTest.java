/*
 * Exercises CLIENT_CHOOSE_IMAGE end to end. A page call starts a camera, crop, album or gallery
 * screen; the test writes a real JPEG where that screen would and answers it, then reads the
 * CLIENT_CHOOSE_IMAGE_RESULT calls the app sends back. Answers may arrive over several main-looper
 * tasks. collect parses each newly evaluated result script into received, and waitForFiles runs
 * the looper one task at a time so that no answer is replaced before it is seen. Tests that expect
 * one immediate answer call collect once after answer, which has already idled.
 */
package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.fanzhou.common.ImageItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics lets Bitmap.compress write real JPEG bytes, which the 0xFF 0xD8 check and the
 * decoded-length comparison rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseImageTest {

    private PageDriver page;

    @Before
    public void open() {
        // Set before the page opens so every protocol it runs sees mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page = PageDriver.open("https://pages.example/topic");
    }

    /**
     * Writes a 40×30 bitmap filled with one color as a quality-90 JPEG. Parent folders are created
     * first because camera and crop output paths may point into directories that do not exist yet.
     */
    private static File photo(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The files the page got in its CLIENT_CHOOSE_IMAGE_RESULT calls, in order. */
    private final List<JSONObject> received = new ArrayList<>();

    /**
     * Last script seen by collect; the same text evaluated again is skipped, so one answer is
     * never added twice.
     */
    private String lastSeen;

    private void collect() throws Exception {
        String js = page.lastToPage();
        if (js != null && !js.equals(lastSeen) && js.startsWith("jsBridge.trigger(\"CLIENT_CHOOSE_IMAGE_RESULT\"")) {
            // The script has the form jsBridge.trigger("NAME", "<escaped json>"). The text after
            // the first ", " and before the final parenthesis is a JSON string literal, so element
            // 0 of a JSONArray built around it yields the unescaped object text.
            String quoted = js.substring(js.indexOf(", ") + 2, js.length() - 1);
            received.add(new JSONObject(new JSONArray("[" + quoted + "]").getString(0)));
        }
        // Updated for every script, matching or not, so only a change of evaluated text counts as
        // new.
        lastSeen = js;
    }

    /** Runs the main thread one task at a time, so that each answer to the page is seen. */
    private void waitForFiles(int count) throws Exception {
        collect();
        // Ends once at least count answers are in and tvLoading is gone, or after 2000 rounds.
        // Each round on an idle looper sleeps 10 ms for background work to post tasks, so pure
        // waiting stops near 20 seconds; with count 0 it only waits for loading to hide.
        for (int i = 0; i < 2000 && !(received.size() >= count
                && page.viewer.getView().findViewById(R.id.tvLoading).getVisibility() == View.GONE); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                collect();
            }
        }
    }

    @Test
    public void cameraPhotoComesBackToThePageAsCompressedBase64() throws Exception {
        // camare 0 with singleImage and allowsEditing false goes straight from camera to a
        // compressed base64 answer. The intent is peeked, not taken, so answer can still consume
        // it.
        page.call("CLIENT_CHOOSE_IMAGE", "{\"camare\":0,\"singleImage\":true,\"allowsEditing\":false,\"compressQuality\":0.5}");
        Intent camera = page.screen().peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
        page.answer(Activity.RESULT_OK, null);

        waitForFiles(1);
        JSONObject file = received.get(0).getJSONArray("files").getJSONObject(0);
        assertEquals("image/jpeg", file.getString("type"));
        byte[] jpeg = Base64.decode(file.getString("data"), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void singleEditableCameraPhotoIsCroppedFirst() throws Exception {
        // Without allowsEditing false a single camera photo is expected to go through a crop
        // screen first. The camera intent is taken here so that the later answer addresses the
        // crop intent.
        page.call("CLIENT_CHOOSE_IMAGE", "{\"camare\":0,\"singleImage\":true}");
        Intent camera = page.screen().getNextStartedActivityForResult().intent;
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
        page.screen().receiveResult(camera, Activity.RESULT_OK, null);
        PageDriver.idle();

        Intent crop = page.screen().peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output is written in another color, as a crop screen would replace the image.
        photo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
        page.answer(Activity.RESULT_OK, new Intent());
        waitForFiles(1);
        assertEquals(1, received.get(0).getJSONArray("files").length());
    }

    @Test
    public void menuPicksSeveralFromTheAlbumAndEachComesBack() throws Exception {
        // An empty request shows a popup menu instead of starting a screen directly.
        page.call("CLIENT_CHOOSE_IMAGE", "{}");
        PopupWindow menu = latestPopup();
        menu.getContentView().findViewById(R.id.choose_pick).performClick();
        Intent album = page.screen().peekNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // With no limit in the request the album is expected to allow 9 images.
        assertEquals(9, album.getIntExtra("imgMaxSize", 0));

        ArrayList<ImageItem> picked = new ArrayList<>();
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            ImageItem item = new ImageItem();
            item.setImagePath(photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), color + ".jpg"), color).getPath());
            item.setUploadOriginal(true);
            picked.add(item);
        }
        // Answered without idling, so that each image's answer is seen as it comes.
        page.screen().receiveResult(page.screen().getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("selectedBmp", picked));
        // Names come from the files "<color int>.jpg", so the two answers must arrive in pick
        // order, RED then BLUE.
        waitForFiles(2);
        assertEquals(String.valueOf(Color.RED) + ".jpg", received.get(0).getJSONArray("files").getJSONObject(0).getString("name"));
        assertEquals(String.valueOf(Color.BLUE) + ".jpg", received.get(1).getJSONArray("files").getJSONObject(0).getString("name"));
    }

    @Test
    public void anAlbumAnswerWithoutImagesLeavesTheNextShotWorking() throws Exception {
        // The album is answered with an intent that has no selectedBmp extra.
        page.call("CLIENT_CHOOSE_IMAGE", "{}");
        latestPopup().getContentView().findViewById(R.id.choose_pick).performClick();
        page.answer(Activity.RESULT_OK, new Intent());
        waitForFiles(0);

        // A following camera shot must still produce exactly one answer with one file.
        page.call("CLIENT_CHOOSE_IMAGE", "{\"camare\":0,\"singleImage\":true,\"allowsEditing\":false}");
        Intent camera = page.screen().peekNextStartedActivityForResult().intent;
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
        page.answer(Activity.RESULT_OK, null);
        waitForFiles(1);
        assertEquals(1, received.get(0).getJSONArray("files").length());
    }

    @Test
    public void thirdPartyModeHandsBackTheUriOrThePaths() throws Exception {
        // camare 4 with thirdDataType 2 opens ACTION_GET_CONTENT; the picked content URI is
        // expected back unchanged under "uri".
        page.call("CLIENT_CHOOSE_IMAGE", "{\"camare\":4,\"thirdDataType\":2}");
        Intent gallery = page.screen().peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        page.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/5")));
        collect();
        assertEquals("content://media/external/video/media/5", received.get(0).getString("uri"));

        // thirdDataType 0 with singleImage false uses the camera and answers with the file path
        // under "paths" as the second received entry.
        page.call("CLIENT_CHOOSE_IMAGE", "{\"camare\":4,\"thirdDataType\":0,\"singleImage\":false}");
        Intent camera = page.screen().peekNextStartedActivityForResult().intent;
        File shot = photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
        page.answer(Activity.RESULT_OK, null);
        collect();
        assertEquals(shot.getPath(), received.get(1).getJSONArray("paths").getString(0));
    }

    @Test
    public void galleryPickIsReadAndSentAsBase64() throws Exception {
        page.call("CLIENT_CHOOSE_IMAGE", "{\"camare\":2}");
        File picked = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.jpg"), Color.YELLOW);
        page.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        collect();
        JSONObject file = received.get(0).getJSONArray("files").getJSONObject(0);
        assertEquals("g.jpg", file.getString("name"));
        // Decoded length equal to the file length shows the gallery file is sent as is, without
        // recompression.
        assertEquals(picked.length(), Base64.decode(file.getString("data"), Base64.DEFAULT).length);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
