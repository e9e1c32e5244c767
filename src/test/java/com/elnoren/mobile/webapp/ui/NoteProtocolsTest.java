/*
 * Runs the reading-note bridge protocols against a stub server started before and stopped after
 * each test, with a logged-in user of id 1001. CLIENT_WRITE_READNOTE does not start the editor
 * within a plain idle. Each test therefore idles until a started-for-result intent appears, then
 * checks the notebook and related id it carries. The draft flag sent back through
 * CLIENT_NOTE_CHECK_DRAFT is checked per cateID.
 */
package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.user.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoteProtocolsTest {

    /**
     * otherConfig holds JSON as a string inside JSON, so the escaping has three levels; its id
     * ch-7 is expected as the editor's releateId extra.
     */
    private static final String CHAPTER = "{\"settings\":{\"otherConfig\":\"{\\\"id\\\":\\\"ch-7\\\"}\"}}";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        UserInfo user = new UserInfo();
        user.setId("1001");
        // The user id keys this user's entry under "notebooks" in the stub server's state, which
        // the last test removes.
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(user);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    @Test
    public void writeReadNoteOpensTheEditorForTheFetchedNotebookAndAnswersHasDraft() throws Exception {
        final PageDriver page = PageDriver.open("https://pages.example/chapter");
        page.call("CLIENT_WRITE_READNOTE", CHAPTER);
        PageDriver.idleUntil(() -> page.screen().peekNextStartedActivityForResult() != null);
        Intent editor = page.screen().peekNextStartedActivityForResult().intent;
        assertEquals(CreateNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("nb-read-1001", ((NoteBook) editor.getParcelableExtra("noteBook")).getCid());
        assertEquals("ch-7", editor.getStringExtra("releateId"));

        ActivityController<CreateNoteActivity> note = Robolectric.buildActivity(CreateNoteActivity.class, editor).setup();
        ((EditText) note.get().findViewById(R.id.etContent)).setText("读到这里想到…");
        note.get().findViewById(R.id.btnOk).performClick();
        // Only the editor's result code is handed back; after it the page is expected to be told
        // has_draft 1.
        page.answer(shadowOf(note.get()).getResultCode(), null);
        assertEquals("jsBridge.trigger(\"CLIENT_NOTE_CHECK_DRAFT\", \"{\\\"has_draft\\\":1}\")", page.lastToPage());

        // The chapter just written, ch-7, reports a draft, while ch-8 reports none.
        page.call("CLIENT_NOTE_CHECK_DRAFT", "{\"cateID\":\"ch-7\"}");
        assertTrue(page.lastToPage().contains("has_draft\\\":1"));
        page.call("CLIENT_NOTE_CHECK_DRAFT", "{\"cateID\":\"ch-8\"}");
        assertTrue(page.lastToPage().contains("has_draft\\\":0"));
    }

    @Test
    public void aChapterWithoutSettingsStillOpensTheEditor() throws Exception {
        final PageDriver page = PageDriver.open("https://pages.example/chapter");
        // A body with no settings still opens the editor, with no releateId extra.
        page.call("CLIENT_WRITE_READNOTE", "{\"chapterTitle\":\"第三章\"}");
        PageDriver.idleUntil(() -> page.screen().peekNextStartedActivityForResult() != null);
        Intent editor = page.screen().peekNextStartedActivityForResult().intent;
        assertEquals(CreateNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(null, editor.getStringExtra("releateId"));
    }

    @Test
    public void editorWithoutANotebookFromTheServerUsesTheOneLastChosen() throws Exception {
        // With no server notebook for the user, the editor is expected to get the notebook id
        // stored under sp_new_dynamic_note_book in default preferences, here "-1".
        server.state.getJSONObject("notebooks").remove("1001");
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("sp_new_dynamic_note_book", "-1").commit();
        final PageDriver page = PageDriver.open("https://pages.example/chapter");
        page.call("CLIENT_WRITE_READNOTE", CHAPTER);
        PageDriver.idleUntil(() -> page.screen().peekNextStartedActivityForResult() != null);
        Intent editor = page.screen().peekNextStartedActivityForResult().intent;
        assertEquals("-1", ((NoteBook) editor.getParcelableExtra("noteBook")).getCid());
    }
}
