/*
 * Runs the camare 3 flow against a stub server with a logged-in account. The test picks "Choose"
 * from the popup menu and answers the album with one real JPEG. The viewer then starts
 * UploadListActivity for a result; the test runs that screen until it finishes by itself and
 * forwards its result to the page. The page's answer is compared with the newest file in the stub
 * server's disk state.
 */
package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.clouddisk.CloudTests;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.server.StubServer;
import com.fanzhou.common.ImageItem;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** A page asks for several images (CLIENT_CHOOSE_IMAGE, camare 3): they go to the disk and the page gets their ids. */
@RunWith(RobolectricTestRunner.class)
public class UploadFromPageTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // Logged in before each test so the upload runs under an account on the stub server.
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    @Test
    public void pickedImagesAreUploadedToTheDiskAndThePageGetsTheirObjectIds() throws Exception {
        PageDriver page = PageDriver.open("https://pages.example/topic");
        page.call("CLIENT_CHOOSE_IMAGE", "{\"camare\":3}");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.choose_pick).performClick();

        ArrayList<ImageItem> picked = new ArrayList<>();
        // A real file is written because the upload reads its bytes and stores its name.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.setImagePath(photo.getPath());
        picked.add(item);
        page.answer(Activity.RESULT_OK, new Intent().putExtra("selectedBmp", picked));

        // Peeked so the later answer call still consumes this same intent.
        Intent upload = page.screen().peekNextStartedActivityForResult().intent;
        assertEquals(UploadListActivity.class.getName(), upload.getComponent().getClassName());
        UploadListActivity uploads = Robolectric.buildActivity(UploadListActivity.class, upload).setup().get();
        // Waits until the upload screen finishes on its own, after which its result code and
        // intent are complete.
        CloudTests.settle(uploads::isFinishing);
        page.answer(shadowOf(uploads).getResultCode(), shadowOf(uploads).getResultIntent());

        String js = page.lastToPage();
        assertTrue(js, js.startsWith("jsBridge.trigger(\"CLIENT_CHOOSE_IMAGE_RESULT\""));
        JSONArray files = server.state.getJSONObject("pan").getJSONArray("files");
        // The newest stored file is the last in the array; it must sit under root-p1001, and its
        // objectId must appear in the page's script.
        org.json.JSONObject stored = files.getJSONObject(files.length() - 1);
        assertEquals("board.jpg", stored.getString("name"));
        assertEquals("root-p1001", stored.getString("parent"));
        assertTrue(js, js.contains(stored.getString("objectId")) && js.contains("board.jpg"));
    }
}
