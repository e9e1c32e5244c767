/*
 * Starts the app the way a device launcher would and records the first screen it settles on. The
 * test asks the package manager for the launch intent, builds that activity, and idles the main
 * looper. If the launcher has started another activity, that one is built and settled instead. The
 * visible texts of the shown screen are printed, and its decor view is drawn into a bitmap that is
 * saved as PNG. Native graphics mode is used so drawing produces real pixels.
 */
package com.elnoren.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as the README's start command runs it: the stand-in server comes up, the
 * server setting points at it, the manifest's LAUNCHER activity starts, the main looper settles,
 * and the screen's texts are printed and its picture written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // startServer and stopServer run around every test, so requests the app makes at start
        // reach the StubServer.
        server = TestApp.startServer();
        TestApp.provideAccountService();
    }

    @After
    public void stopServer() throws Exception {
        TestApp.stopServer(server);
    }

    @Test
    public void launcherStartsAndDrawsItsScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a LAUNCHER activity", launch);
        // The class is resolved by name from the manifest's launch intent, so the test follows
        // whichever activity is marked LAUNCHER.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // Settling first lets posted work, such as handing over to another screen, run before the
        // started intent is checked.
        settle();
        Activity shown = controller.get();
        Intent next = shadowOf(shown).peekNextStartedActivity();
        // Only the first started intent is followed. An intent without a component leaves the
        // launcher as the screen shown.
        if (next != null && next.getComponent() != null) {
            // the launcher handed over to another screen (e.g. login): show that one
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            settle();
        }

        View root = shown.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen: " + shown.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }

        // A decor view that was never measured has zero size, so 480 by 800 is used to give
        // createBitmap a positive size.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the working directory, and the target
        // folder must already exist for FileOutputStream.
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
        assertTrue(root.isShown());
    }

    /**
     * Twenty rounds of idle let work posted by earlier rounds run too. The count is fixed and
     * waits on no condition.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE is skipped along with its whole
     * subtree, and empty texts are left out.
     */
    private static void collectTexts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), into);
            }
        }
    }
}
