/*
 * Robolectric tests that start ForwardActivity from the places that launch it (the note list
 * fragment, the cloud file details screen, a chapter request from a web page, and a direct intent)
 * and then read what the stub server stored. setUp starts a StubServer and logs in, and every
 * activity controller a test builds goes into screens so tearDown can run it down after the server
 * stops. open checks that the started intent targets ForwardActivity and builds it. It then waits
 * until two destinations are listed: the group on row 0 and the notebook on row 1. send picks one
 * of those rows, types the words and taps send. topics and newestNote copy the server's stored
 * JSON under its lock so that assertions read a stable value.
 */
package com.elnoren.mobile.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.app.FragmentHostActivity;
import com.elnoren.mobile.clouddisk.CloudTests;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.webapp.jsprotocal.ChapterTransfer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Forwards of zhangsan (p1001), a member of group 101 with the notebook nb-study, started where the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class ForwardActivityTest {

    /**
     * Started fresh for each test; its state JSON is read directly to check what a forward stored.
     */
    private StubServer server;
    /**
     * Holds each controller a test builds, including the forward screens that open makes, so
     * tearDown can take all of them through pause, stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped before the screens are torn down, so nothing a screen does while
        // being destroyed reaches a live stub.
        TestApp.stopServer(server);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** The forward screen the caller started, once it lists the user's groups and notebooks. */
    private ForwardActivity open(Intent forward) throws Exception {
        // Fails early if the caller started some other activity; an intent without an explicit
        // component would fail here instead, because getComponent returns null for it.
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its views exist and it can
        // begin loading destinations.
        ActivityController<ForwardActivity> controller = Robolectric.buildActivity(ForwardActivity.class, forward).setup();
        screens.add(controller);
        final ListView list = (ListView) controller.get().findViewById(R.id.lvDestination);
        // The destination rows appear only after loading, so this waits for exactly two; send
        // relies on the row order checked just below.
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("小组：数学教研组", list.getAdapter().getItem(0));
        assertEquals("笔记本：学习", list.getAdapter().getItem(1));
        return controller.get();
    }

    /** Picks the destination row, types the words and sends; true once the screen is done. */
    private static boolean send(ForwardActivity screen, int row, String words) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lvDestination);
        // Clicks a freshly built row view and passes the row as both position and id, which is how
        // the screen learns the chosen destination.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ((EditText) screen.findViewById(R.id.etContent)).setText(words);
        screen.findViewById(R.id.btnSend).performClick();
        // The flag is read after the wait, so callers that assertTrue on it fail if the screen
        // never finished.
        TestApp.idleUntil(screen::isFinishing);
        return screen.isFinishing();
    }

    private JSONArray topics() throws Exception {
        // server.state is locked because the stub may write it while the test reads; the string
        // round trip returns a copy that later server writes cannot change.
        synchronized (server.state) {
            return new JSONArray(server.state.getJSONObject("groups").getJSONObject("101").getJSONArray("topics").toString());
        }
    }

    private JSONObject newestNote() throws Exception {
        synchronized (server.state) {
            // Notes of user 1001 are keyed by cid; this returns a copy of "n-fw3", or null when
            // the stub holds no such note.
            JSONObject notes = server.state.getJSONObject("notes").getJSONObject("1001");
            return notes.has("n-fw3") ? new JSONObject(notes.getJSONObject("n-fw3").toString()) : null;
        }
    }

    @Test
    public void aNoteForwardedFromTheNotesListBecomesATopicOfTheGroup() throws Exception {
        // FragmentHostActivity builds whatever fragment class EXTRA_FRAGMENT names, so the real
        // note list runs here inside a plain host.
        ActivityController<FragmentHostActivity> host = Robolectric.buildActivity(FragmentHostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                        .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, NoteListFragment.class.getName())).setup();
        screens.add(host);
        Note plan = new Note();
        plan.setCid("n-plan");
        plan.setTitle("本周计划");
        plan.setContent("读完第三章");
        NoteListFragment notes = (NoteListFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Calling the fragment's forward callback directly starts the forward intent that open
        // then takes from the host's shadow.
        notes.onForwardNote(NoteInfo.convertFromNote(plan));

        ForwardActivity screen = open(shadowOf(host.get()).getNextStartedActivity());
        assertTrue(send(screen, 0, "大家看看"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("已转发", ShadowToast.getTextOfLatestToast());
        // Index 1 is the topic the forward added; the group already holds one topic, as the last
        // test's length check of 1 shows.
        JSONObject topic = topics().getJSONObject(1);
        // A forwarded note is stored with type "4", and its cid becomes the relationId.
        assertEquals("4", topic.getString("type"));
        assertEquals("n-plan", topic.getString("relationId"));
        assertEquals("大家看看", topic.getString("content"));
        assertEquals("p1001", topic.getString("creator"));
    }

    @Test
    public void aCloudFileForwardedFromItsDetailsBecomesANoteOfTheNotebook() throws Exception {
        // The network type is set before the details screen is built, so the screen sees a Wi-Fi
        // connection from the start.
        CloudTests.onNetwork(ConnectivityManager.TYPE_WIFI);
        CloudDiskFile1 file = new CloudDiskFile1();
        file.setPuid("p1001");
        file.setResid("r-readme");
        file.setObjectId("o-readme");
        file.setName("readme.txt");
        file.setSize("26");
        file.setIsfile(true);
        ActivityController<CloudDetailsActivity> details = Robolectric.buildActivity(CloudDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class).putExtra("cloudFile", file)).setup();
        screens.add(details);
        // btnRight is tapped only after the bottom option bar is visible, and that tap starts the
        // forward intent.
        CloudTests.settle(() -> details.get().findViewById(R.id.bottom_option).getVisibility() == View.VISIBLE);
        details.get().findViewById(R.id.btnRight).performClick();

        ForwardActivity screen = open(shadowOf(details.get()).getNextStartedActivity());
        // Row 1 is the notebook, so this forward should become a note, not a topic.
        assertTrue(send(screen, 1, "资料"));
        JSONObject note = newestNote();
        assertEquals("nb-study", note.getString("notebookCid"));
        assertEquals("资料", note.getString("content"));
        JSONObject card = note.getJSONObject("attachment");
        assertEquals("100000019", card.getString("cataid"));
        assertEquals("1001", card.getString("owner"));
        assertTrue(card.getString("content").contains("readme.txt"));
    }

    @Test
    public void aChapterTheWebPageForwardsReachesTheGroupAndTheNotebook() throws Exception {
        // otherConfig is a JSON string nested inside the JSON, which is why its quotes are escaped
        // twice.
        String chapter = "{\"category\":1,\"unifiedCateID\":\"100000015\",\"aid\":\"a7\",\"transferKey\":\"course_ch3\","
                + "\"chapterTitle\":\"第三章 函数\",\"chapterDescription\":\"函数的性质\",\"chapterLink\":\"https://pages.example/ch3\","
                + "\"settings\":{\"otherConfig\":\"{\\\"authorPuid\\\":1005,\\\"author\\\":\\\"钱七\\\"}\"}}";
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        screens.add(page);
        // ChapterTransfer turns the chapter JSON into a forward intent started from the plain page
        // activity.
        new ChapterTransfer(page.get(), null).handleRequest(chapter);
        // The same intent is opened twice below; each open builds a new ForwardActivity, once for
        // the group and once for the notebook.
        Intent forward = shadowOf(page.get()).getNextStartedActivity();

        // Empty words are still sent; the group topic takes its type from unifiedCateID and both
        // its relationId and its card key from transferKey.
        assertTrue(send(open(forward), 0, ""));
        JSONObject topic = topics().getJSONObject(1);
        assertEquals("100000015", topic.getString("type"));
        assertEquals("course_ch3", topic.getString("relationId"));
        assertEquals("第三章 函数", topic.getString("title"));
        JSONObject card = topic.getJSONObject("attachment");
        assertEquals("course_ch3", card.getString("key"));
        assertTrue(card.getString("content").contains("https://pages.example/ch3"));

        assertTrue(send(open(forward), 1, ""));
        // The notebook note's card also carries unifiedCateID as its cataid.
        assertEquals("100000015", newestNote().getJSONObject("attachment").getString("cataid"));
    }

    @Test
    public void aNotebookIsNotForwardedAndNothingIsSentWithoutADestination() throws Exception {
        // A SourceData with source type 10 is passed straight in as the Parcelable extra, without
        // going through a launching screen.
        SourceData notebook = new SourceData();
        notebook.setSourceType(10);
        ForwardActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), ForwardActivity.class)
                .putExtra(ForwardActivity.EXTRA_SOURCE_DATA, (android.os.Parcelable) notebook));
        ((EditText) screen.findViewById(R.id.etContent)).setText("x");
        // Sending before any row is picked only shows the choose-a-destination toast.
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("请选择转发到哪里", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) screen.findViewById(R.id.lvDestination);
        // Even with the group picked, source type 10 is refused with a different toast.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("这项内容不能转发", ShadowToast.getTextOfLatestToast());
        // After pending work has run, the group still holds only its one seeded topic and the
        // screen stays open.
        TestApp.idle();
        assertEquals(1, topics().length());
        assertFalse(screen.isFinishing());
    }
}
