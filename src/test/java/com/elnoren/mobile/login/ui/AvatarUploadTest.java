/*
 * Tests the avatar change from the user center. openUserCenterAndChoose launches the user center,
 * opens the avatar options popup and taps either the camera or the local-image option. On the
 * camera path, the test writes a JPEG where the capture intent asked and returns RESULT_OK, then
 * answers the crop request through crop. On the album path, a MediaStore row is inserted, picked
 * in AlbumActivity and cropped there, and the album's result is forwarded to the user center. Both
 * paths end in assertNewAvatar, which waits for LoginManager to hold the new URL, downloads the
 * image from the server and checks its side.
 */
package com.elnoren.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.FragmentHostActivity;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumActivityTest;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.main.branch.UserCenterFragment;
import com.elnoren.mobile.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarUploadTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    /** Opens the user center as the home tab's avatar does and taps one of the avatar's options. */
    private Activity openUserCenterAndChoose(int option) {
        // External storage is reported mounted before the screen opens, because the camera, crop
        // and album steps all hand around file paths.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the start instead of performing it, so the next started intent is
        // taken from the home activity and used to build FragmentHostActivity as a real launch
        // would.
        ActivityLauncher.launch(home, new Intent(home, UserCenterFragment.class));
        Activity center = Robolectric.buildActivity(FragmentHostActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        center.findViewById(R.id.iv_user_avatar).performClick();
        // The avatar's options appear in a popup window, which is found through the application
        // shadow's latest popup.
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        options.getContentView().findViewById(option).performClick();
        return center;
    }

    private static void writeJpeg(String path, int width, int height) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        // A blank ARGB bitmap is saved as a quality-90 JPEG; only its width and height matter to
        // later assertions.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The system crop writes the square output it was asked for and answers; gives its side. */
    private static int crop(Activity activity, ShadowActivity.IntentForResult crop) throws Exception {
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        // Uses the requested outputX as the side, with 64 as the minimum, so 1024 stays 1024 while
        // a missing extra (read as 0) becomes 64.
        int size = Math.max(crop.intent.getIntExtra("outputX", 0), 64);
        writeJpeg(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), size, size);
        // The result carries an empty intent, so the activity must read the cropped image from the
        // output it asked for.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        return size;
    }

    /** The uploaded avatar: kept by LoginManager, served by the server, a square JPEG of the given side. */
    private void assertNewAvatar(int side) throws Exception {
        final LoginManager logins = LoginManager.getInstance(RuntimeEnvironment.getApplication());
        // Upload and login update are asynchronous; the avatar URL stays null until both are done.
        TestApp.idleUntil(() -> logins.getUserInfo().getAvatarUrl() != null);
        String url = logins.getUserInfo().getAvatarUrl();
        // Passing the URL as the message makes a failure show the actual address.
        assertTrue(url, url.startsWith(server.base() + "/avatar/1001/"));
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        byte[] stored;
        // Fetches the image over HTTP from the running server, proving it was stored there and not
        // only kept locally.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            stored = in.readAllBytes();
        }
        Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(side, avatar.getWidth());
        assertEquals(side, avatar.getHeight());
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedSquareUploadedAndKeptAsTheAvatar() throws Exception {
        Activity center = openUserCenterAndChoose(R.id.tvTakePhoto);
        // The camera option starts the capture intent for a result, which Robolectric records as
        // the next such request.
        ShadowActivity.IntentForResult camera = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the system camera writes its photo where it was asked to
        writeJpeg(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 160, 120);
        // Delivers the camera's RESULT_OK, which makes the user center start the crop request.
        shadowOf(center).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        ShadowActivity.IntentForResult request = shadowOf(center).getNextStartedActivityForResult();
        // A camera photo of 160 by 120 is cropped to a requested 1024-pixel side, which then
        // becomes the uploaded avatar's side.
        assertEquals(1024, request.intent.getIntExtra("outputX", 0));
        assertEquals(1024, crop(center, request));
        assertNewAvatar(1024);
    }

    @Test
    public void anImageChosenInTheAlbumIsUploadedAsTheAvatar() throws Exception {
        // Registers AlbumActivityTest's MediaRows provider under the MediaStore authority, so the
        // insert below and the album's query use it.
        Robolectric.setupContentProvider(AlbumActivityTest.MediaRows.class, MediaStore.AUTHORITY);
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/1.jpg");
        image.getParentFile().mkdirs();
        writeJpeg(image.getPath(), 90, 60);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, image.getPath());
        // Bucket id and name group the image under DCIM, and DATE_TAKEN gives it a sort value.
        row.put(MediaStore.Images.Media.BUCKET_ID, "1");
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "DCIM");
        row.put(MediaStore.Images.Media.DATE_TAKEN, 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        Activity center = openUserCenterAndChoose(R.id.tvChooseLocalImage);
        ShadowActivity.IntentForResult choose = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), choose.intent.getComponent().getClassName());
        // The album request was only recorded, so AlbumActivity is built from that recorded
        // intent.
        Activity album = Robolectric.buildActivity(AlbumActivity.class, choose.intent).setup().get();
        final RecyclerView grid = album.findViewById(R.id.gvAlbum);
        // The grid fills asynchronously from the provider; one child means the single inserted
        // image is shown.
        TestApp.idleUntil(() -> grid.getChildCount() == 1);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing the image starts the crop from the album itself, so the crop answer goes to the
        // album activity.
        int side = crop(album, shadowOf(album).getNextStartedActivityForResult());
        // Hands the album's result code and intent back to the user center by hand, as the system
        // would on the album's finish.
        shadowOf(center).receiveResult(choose.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertNewAvatar(side);
    }
}
