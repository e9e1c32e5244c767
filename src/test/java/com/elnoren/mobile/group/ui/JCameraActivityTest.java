/*
 * Drives JCameraActivity the way a caller does. open lets a plain activity call one of the static
 * start overloads, captures the intent it started for a result, and builds the camera screen from
 * that intent. Buttons are found by their visible text. result requires the screen to be finishing
 * with RESULT_OK and reads a JCameraResult from the data extra. Permissions are granted on the
 * application shadow, and the tests cover a photo after a grant, a timed video with its first
 * frame, a refused camera permission, and cancelling.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.cjt2325.cameralibrary.JCameraView;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JCameraActivityTest {

    /**
     * The order matters: the refusal test expects CAMERA at index 2 and passes grant results in
     * this same order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /** Starts the camera screen as a caller does, through one of its start methods. */
    private interface Starter {
        void start(Activity caller);
    }

    private static JCameraActivity open(Starter starter) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        starter.start(caller);
        // Only the intent is used. The camera's result is read from its own shadow and never
        // delivered back to this caller.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(JCameraActivity.class, intent).setup().get();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Uses the first view whose text matches; the text must be on screen, or get(0) throws.
     */
    private static void tap(Activity activity, String text, boolean longPress) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (longPress) {
            found.get(0).performLongClick();
        } else {
            found.get(0).performClick();
        }
    }

    private static JCameraResult result(JCameraActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getParcelableExtra("data");
    }

    @Test
    public void takesAPhotoOnceThePermissionsAreGranted() {
        JCameraActivity camera = open(new Starter() {
            @Override
            public void start(Activity caller) {
                JCameraActivity.start(caller, null, null, 1, 7);
            }
        });
        // With no permissions granted yet, a tap on the capture button must leave the screen open.
        tap(camera, "拍摄", false);
        assertTrue("no capture before the camera may open", !camera.isFinishing());

        grant(PERMISSIONS);
        // The permission result is handed in directly, with all three granted, as the framework
        // would after its dialog; 100 is the same code the refusal test uses.
        camera.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        tap(camera, "拍摄", false);

        JCameraResult result = result(camera);
        assertEquals(JCameraActivity.MODE_IMAGE, result.getOptMode());
        assertEquals(1, result.getImageUris().size());
        // The photo must land in a folder named images and hold data; a photo result carries no
        // video.
        File photo = new File(result.getImageUris().get(0).getPath());
        assertEquals("images", photo.getParentFile().getName());
        assertTrue(photo.length() > 0);
        assertNull(result.getVideoUri());
    }

    @Test
    public void recordsAVideoForItsDurationAndReturnsItWithItsFirstFrame() throws Exception {
        grant(PERMISSIONS);
        final File home = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        final JCameraConfig config = new JCameraConfig();
        // Recorder-only with a 1000 ms duration. Separate image and video folders let the test
        // check where each file lands.
        config.setStatus(JCameraView.BUTTON_STATE_ONLY_RECORDER);
        config.setDuration(1000);
        config.setImageHome(home + "/shots/");
        config.setVideoHome(home + "/videos/");
        JCameraActivity camera = open(new Starter() {
            @Override
            public void start(Activity caller) {
                JCameraActivity.start(caller, config, 8);
            }
        });

        // A long press on the capture button starts recording.
        tap(camera, "拍摄", true);
        // At 500 ms of the 1000 ms duration the screen is still open. Another 700 ms makes 1200 ms
        // in all, past the duration, so the recording has ended and been returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue("still recording", !camera.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        JCameraResult result = result(camera);
        assertEquals(JCameraActivity.MODE_IMAGE_VIDEO, result.getOptMode());
        File video = new File(result.getVideoUri().getPath());
        assertEquals(new File(home, "videos"), video.getParentFile());
        // Bytes 4 to 7 of an MP4 file's first box hold the box type ftyp, so reading eight bytes
        // is enough to recognise the format.
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(video)) {
            assertEquals(8, in.read(head));
        }
        assertEquals("an MP4 file", "ftyp", new String(head, 4, 4, "US-ASCII"));
        // The first frame is saved as an image in the configured shots folder, next to the video's
        // own folder.
        Uri firstFrame = result.getImageUris().get(0);
        assertEquals(new File(home, "shots"), new File(firstFrame.getPath()).getParentFile());
        assertTrue(new File(firstFrame.getPath()).length() > 0);
    }

    @Test
    public void aRefusedPermissionEndsTheScreenWithAMessageAndNoResult() {
        // Two of the three permissions are granted; the screen then requests the missing ones,
        // with CAMERA last.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        JCameraActivity camera = open(new Starter() {
            @Override
            public void start(Activity caller) {
                JCameraActivity.start(caller, null, null, 9, 0, 9);
            }
        });
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[2]);

        // A denied CAMERA entry shows the settings toast and ends the screen canceled, with no
        // result intent at all.
        camera.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals("请到设置-权限管理中开启", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        assertNull(shadowOf(camera).getResultIntent());
    }

    @Test
    public void backAndCloseReturnCanceled() {
        grant(PERMISSIONS);
        Starter starter = new Starter() {
            @Override
            public void start(Activity caller) {
                JCameraActivity.start(caller, null, null, 1, 7);
            }
        };
        // Each open builds a fresh caller and screen, so the close button check and the back key
        // check share no state.
        JCameraActivity closed = open(starter);
        tap(closed, "返回", false);
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

        JCameraActivity backed = open(starter);
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
    }
}
