/*
 * Robolectric tests that open the web viewer screens through PageDriver and check what they load,
 * show and refuse. Each test opens new pages. viewer.dispatch reports whether a name and JSON body
 * were taken, and page.call sends the same pair through the page driver. lastToPage and
 * nextStarted then show whether anything went back to the page or another activity was started.
 */
package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {

    @Test
    public void viewersOpenTheUrlAndTitleTheyAreGiven() {
        // Both screen classes go through the same URL and title checks. The raw Class array is
        // assigned to the bounded element type unchecked.
        for (Class<? extends WebAppViewerActivity> screen : new Class[] {WebAppViewerActivity.class, WebAppCommonViewer.class}) {
            PageDriver page = PageDriver.open(PageDriver.intentFor(screen, "https://pages.example/help", "帮助"));
            assertEquals("https://pages.example/help", shadowOf(page.viewer.getWebView()).getLastLoadedUrl());
            assertEquals("帮助", ((TextView) page.activity.findViewById(R.id.tvTitle)).getText().toString());
        }
    }

    @Test
    public void unknownNamesAndBrokenJsonAreRefusedWithoutACrash() {
        PageDriver page = PageDriver.open("https://pages.example/a");
        // Neither the unknown name nor the truncated JSON body "{\"list\": [" is accepted. The
        // page.call lines repeat them to show that neither throws.
        assertEquals(false, page.viewer.dispatch("CLIENT_NO_SUCH_THING", "{}"));
        page.call("CLIENT_NO_SUCH_THING", "{}");
        assertEquals(false, page.viewer.dispatch("CLIENT_AUDIO_PLAYER", "{\"list\": ["));
        page.call("CLIENT_AUDIO_PLAYER", "{\"list\": [");
        // After all four attempts, nothing went back to the page and no activity was started.
        assertNull(page.lastToPage());
        assertNull(page.nextStarted());
    }

    @Test
    public void aPageThatMayNotUseTheClientsToolsCannotReachTheProtocols() {
        android.content.Intent intent = PageDriver.intentFor(WebAppViewerActivity.class, "https://pages.example/a", "a");
        // This page carries explicit WebViewerParams with only the URL set, and the test expects
        // CLIENT_OPEN_CHOOSE_SEAT to start nothing. The page opened from the URL alone below does
        // start ChooseSeatMainActivity.
        com.elnoren.mobile.webapp.WebViewerParams params = new com.elnoren.mobile.webapp.WebViewerParams();
        params.setUrl("https://pages.example/a");
        PageDriver page = PageDriver.open(intent.putExtra("webViewerParams", params));
        page.call("CLIENT_OPEN_CHOOSE_SEAT", "");
        assertNull(page.nextStarted());

        page = PageDriver.open("https://pages.example/a");
        page.call("CLIENT_OPEN_CHOOSE_SEAT", "");
        assertEquals(com.elnoren.reserveseat.ui.ChooseSeatMainActivity.class.getName(), page.nextStarted().getComponent().getClassName());
    }
}
