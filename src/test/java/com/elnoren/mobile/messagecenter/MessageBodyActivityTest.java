/*
 * Opens the message body screen with a MessageProfile extra and reads what its web fragment
 * displays. open waits until either the fragment is in the container or a toast appeared, and
 * returns the WebView, or null when only a toast came. A type 8 message is loaded as HTML data,
 * first from the server and then from the cache once the server no longer holds it. A type 7
 * message loads a server page URL. A body that is missing on the server, or a server that is down,
 * each end in a different toast.
 */
package com.elnoren.mobile.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A message's body, shown as the system starts the screen with the message. */
@RunWith(RobolectricTestRunner.class)
public class MessageBodyActivityTest {

    private StubServer server;
    /**
     * The controller is kept so that tearDown can destroy whichever screen the test opened last.
     */
    private ActivityController<MessageBodyActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000006", "secret6");
    }

    @After
    public void tearDown() throws Exception {
        // Tests that never open a screen leave this null.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        TestApp.stopServer(server);
    }

    private WebView open(String id, int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageBodyActivity.class)
                .putExtra("msg", new MessageProfile(id, type, new MessageCategory(3, "通知")));
        screen = Robolectric.buildActivity(MessageBodyActivity.class, intent).setup();
        final MessageBodyActivity activity = screen.get();
        // Both outcomes are awaited because a failed load shows a toast and never adds the
        // fragment.
        TestApp.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null
                || ShadowToast.getLatestToast() != null);
        WebAppViewerFragment fragment = (WebAppViewerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // A null return means no fragment was added, which the failure tests assert directly.
        return fragment == null ? null : (WebView) fragment.getView().findViewById(R.id.webView);
    }

    @Test
    public void anHtmlBodyIsShownFromTheServerThenFromTheCache() throws Exception {
        WebView page = open("m801", 8);
        assertEquals("<h1>期末考试安排</h1><p>1月10日上午9点</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        // The first screen is destroyed and the body removed from the server, so the second open
        // can only show the body from the device's cache.
        screen.pause().stop().destroy();

        server.state.getJSONObject("messageBodies").remove("m801");
        page = open("m801", 8);
        assertEquals("<h1>期末考试安排</h1><p>1月10日上午9点</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aLinkBodyOpensItsAddress() throws Exception {
        // A type 7 body loads an address on the test server instead of inline HTML.
        WebView page = open("m701", 7);
        assertEquals(server.base() + "/page/notice?id=701", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aBodyTheServerCannotGiveShowsTheError() throws Exception {
        // m999 is not among the server's message bodies, and the screen reports this with the
        // no_data text.
        assertNull(open("m999", 8));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBodyThatCannotBeFetchedShowsTheLoadingFailure() throws Exception {
        // With the server stopped, the fetch fails outright and shows loading_failed instead. The
        // server is started again so that tearDown has a running server to stop.
        server.stop();
        assertNull(open("m802", 8));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loading_failed), ShadowToast.getTextOfLatestToast());
        server = TestApp.startServer();
    }
}
