/*
 * Robolectric tests of DoodleActivity, the ad screen that shows one or more images in a ViewPager.
 * The ad reaches the activity in one of two ways: from the main screen, fed by a StubServer whose
 * state lists the unit's ads, or built directly from JSON through Gson into the Ad extra. The
 * tests cover paging and the skip button, the single-image countdown, and where a tap leads for
 * each adType: a web page, a group topic or another user's note, the last two only for a logged-in
 * user. Singletons are reset before each test, and tests that use the server stop it in finally.
 */
package com.elnoren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Singletons;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.NoteTextView;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DoodleActivityTest {

    @Before
    public void freshApp() {
        // Clears app-wide singletons so login state from an earlier test cannot reach this one;
        // the logged-out tap case depends on it.
        Singletons.resetApp();
    }

    private static DoodleActivity open(String adJson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoodleActivity.class);
        // Gson parses leniently, accepting unquoted names and single quotes, which lets each test
        // write its ad inline.
        intent.putExtra(DoodleActivity.AD_EXTRA_KEY, new Gson().fromJson(adJson, Ad.class));
        return Robolectric.buildActivity(DoodleActivity.class, intent).setup().get();
    }

    private static void tapShownImage(DoodleActivity doodle) {
        ViewPager pager = (ViewPager) doodle.findViewById(R.id.vp_doodle);
        // The child index comes from getCurrentItem; every caller taps before any paging.
        pager.getChildAt(pager.getCurrentItem()).performClick();
    }

    @Test
    public void theAppStartShowsTheUnitsAdWhosePagesCanBeSkipped() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
            // The ad is put into server state only after the login, for unit u1, with an expiry a
            // minute ahead and two images served by the StubServer. The main screen fetches it
            // when it starts.
            server.state.put("ads", new JSONArray()
                    .put(new JSONObject().put("unitId", "u1").put("expire", System.currentTimeMillis() + 60000)
                            .put("imgs", new JSONArray().put(server.base() + "/a.png").put(server.base() + "/b.png"))));
            final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            // peekNextStartedActivity leaves the intent in place, so the wait can look for a
            // DoodleActivity intent without consuming it; getNextStartedActivity then takes it.
            TestApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                    && shadowOf(main).peekNextStartedActivity().getComponent().getClassName().equals(DoodleActivity.class.getName()));
            Intent started = shadowOf(main).getNextStartedActivity();
            DoodleActivity doodle = Robolectric.buildActivity(DoodleActivity.class, started).setup().get();

            ViewPager pager = (ViewPager) doodle.findViewById(R.id.vp_doodle);
            // Two images give two pages and a visible page indicator.
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(View.VISIBLE, doodle.findViewById(R.id.page_indicator).getVisibility());
            pager.setCurrentItem(1);
            Button skip = (Button) doodle.findViewById(R.id.btn_jump);
            assertEquals("跳过", skip.getText().toString());
            // Five seconds on the looper clock, longer than the three-second single-image
            // countdown, must not close a screen that has several images.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse("several images wait for the user", doodle.isFinishing());
            skip.performClick();
            assertTrue(doodle.isFinishing());
        } finally {
            TestApp.stopServer(server);
        }
    }

    @Test
    public void aSingleImageClosesAfterItsCountdown() {
        DoodleActivity doodle = open("{imgs:['http://127.0.0.1:9/a.png']}");
        Button skip = (Button) doodle.findViewById(R.id.btn_jump);
        // With a single image, the skip label carries a three-second countdown and the page
        // indicator is gone.
        assertEquals("跳过3s", skip.getText().toString());
        assertEquals(View.GONE, doodle.findViewById(R.id.page_indicator).getVisibility());
        // After 2.1 s the label has stepped from 3s through 2s to 1s and the screen is still open;
        // one more second ends the count and finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("跳过1s", skip.getText().toString());
        assertFalse(doodle.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(doodle.isFinishing());
    }

    @Test
    public void aTapOpensTheAdsPageAndATopicOnlyForALoggedInUser() throws Exception {
        // adType 0 is a web ad: a tap opens link in WebAppViewerActivity and closes the ad screen.
        DoodleActivity web = open("{imgs:['http://127.0.0.1:9/a.png'], adType:0, link:'http://127.0.0.1:9/ad', title:'Ad'}");
        tapShownImage(web);
        Intent page = shadowOf(web).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/ad", ((WebViewerParams) page.getParcelableExtra("webViewerParams")).getUrl());
        assertTrue(web.isFinishing());

        String topicAd = "{imgs:['http://127.0.0.1:9/a.png', 'http://127.0.0.1:9/b.png'], adType:1, groupId:'g7', topicId:'42'}";
        // With nobody logged in, a tap on a topic ad does nothing: no activity starts and the
        // screen stays open.
        DoodleActivity loggedOut = open(topicAd);
        tapShownImage(loggedOut);
        assertNull(shadowOf(loggedOut).getNextStartedActivity());
        assertFalse(loggedOut.isFinishing());

        // After a login through the StubServer, the same ad opens TopicBodyActivity, with groupId
        // kept as a string and topicId parsed to the int 42.
        StubServer server = TestApp.startServer();
        try {
            TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
            DoodleActivity loggedIn = open(topicAd);
            tapShownImage(loggedIn);
            Intent topic = shadowOf(loggedIn).getNextStartedActivity();
            assertEquals(TopicBodyActivity.class.getName(), topic.getComponent().getClassName());
            Bundle args = topic.getBundleExtra("args");
            assertEquals("g7", args.getString("groupId"));
            assertEquals(42, args.getInt("topicId"));
            assertTrue(loggedIn.isFinishing());
        } finally {
            TestApp.stopServer(server);
        }
    }

    @Test
    public void theAdsTopicShowsTheServersTopicTitleAndText() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
            DoodleActivity doodle = open("{imgs:['http://127.0.0.1:9/a.png'], adType:1, groupId:'101', topicId:'501'}");
            tapShownImage(doodle);
            TopicBodyActivity topic = Robolectric.buildActivity(TopicBodyActivity.class,
                    shadowOf(doodle).getNextStartedActivity()).setup().get();
            TextView title = (TextView) topic.findViewById(R.id.tvTitle);
            // The topic loads from the server in the background, so the wait polls the title; the
            // text is expected to be set by then as well.
            TestApp.idleUntil(() -> "期中复习安排".equals(title.getText().toString()));
            assertEquals("期中复习安排", title.getText().toString());
            assertEquals("周三下午在三楼复习第一到三章", ((TextView) topic.findViewById(R.id.tvContent)).getText().toString());
        } finally {
            TestApp.stopServer(server);
        }
    }

    @Test
    public void theAdsNoteOfAnotherUserShowsItsTitleAndText() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            // A different seed user logs in here, so the note under noteUid 1001 belongs to
            // another user.
            TestApp.logIn(TestApp.provideAccountService(), "13800000004", "secret4");
            DoodleActivity doodle = open("{imgs:['http://127.0.0.1:9/a.png'], adType:2, noteUid:'1001', noteCid:'n-welcome'}");
            tapShownImage(doodle);
            ShowNoteActivity note = Robolectric.buildActivity(ShowNoteActivity.class,
                    shadowOf(doodle).getNextStartedActivity()).setup().get();
            TextView title = (TextView) note.findViewById(R.id.tvTitle);
            TestApp.idleUntil(() -> "欢迎使用笔记".equals(title.getText().toString()));
            assertEquals("欢迎使用笔记", title.getText().toString());
            ViewGroup content = (ViewGroup) note.findViewById(R.id.content_view);
            // The note body is shown as NoteTextView children of content_view, and the first
            // child's edit text holds the text.
            assertEquals("在这里记下想法", ((NoteTextView) content.getChildAt(0)).getEditText().getText().toString());
        } finally {
            TestApp.stopServer(server);
        }
    }
}
