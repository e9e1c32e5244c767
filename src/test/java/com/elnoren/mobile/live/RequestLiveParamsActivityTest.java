/*
 * Starts RequestLiveParamsActivity with stream name s1005a and video id v51. It idles until the
 * activity has asked the StubServer for the live and finished itself, then checks that the latest
 * toast is the live's description from the server's seed data. The server is started before the
 * test and stopped after it.
 */
package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The live params message: the screen asks the server for a live and shows its description. */
@RunWith(RobolectricTestRunner.class)
public class RequestLiveParamsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    @Test
    public void showsTheLivesDescriptionAndFinishes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestLiveParamsActivity.class)
                .putExtra(RequestLiveParamsActivity.EXTRA_STREAM_NAME, "s1005a")
                .putExtra(RequestLiveParamsActivity.EXTRA_VDOID, "v51");
        final ActivityController<RequestLiveParamsActivity> screen =
                Robolectric.buildActivity(RequestLiveParamsActivity.class, intent).setup();
        // The server's answer arrives asynchronously, so the looper is idled until the screen
        // calls finish instead of checking right after setup.
        TestApp.idleUntil(() -> screen.get().isFinishing());

        assertTrue(screen.get().isFinishing());
        assertEquals("极限与连续：第3讲的直播", ShadowToast.getTextOfLatestToast());
    }
}
