/*
 * Exercises the notes list for account 1001, built on a local store that setUp seeds with a
 * notebook, two notes and one draft. The server adds counts and holds synced copies. The tests
 * open the list from the main tab or host it in a FragmentHostActivity, read rows through rows(),
 * and act through tap(), press(), confirm() and tapMenu(). Results are then checked in the local
 * NoteManager and NoteBookManager and in snapshots of the server's state. Every controller a test
 * opens is recorded in screens and torn down after the server stops. Background syncs are awaited
 * with idleUntil, or observed through thread stack traces in running().
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.app.FragmentHostActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.dao.NoteBookManager;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The notes tab of zhangsan (1001), whose device holds the notes the stand-in server seeds. */
@RunWith(RobolectricTestRunner.class)
public class NoteListFragmentTest {

    private StubServer server;
    /**
     * Every controller a test opens is added here so that tearDown can pause, stop and destroy it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
        // The study notebook sits at the root, with an empty parent id, and holds n-plan.
        // n-welcome stays at the root, and n-draft has edit status 5, the status the drafts folder
        // is counted by. The draft is saved with false, like the notes the unsynced-banner test
        // creates.
        NoteBookManager books = NoteBookManager.getInstance(RuntimeEnvironment.getApplication());
        NoteBook study = new NoteBook();
        study.setCid("nb-study");
        study.setName("学习");
        study.setPcid("");
        books.saveNoteBook(study);
        NoteManager notes = NoteManager.getInstance(RuntimeEnvironment.getApplication());
        notes.saveNote(note("n-welcome", "欢迎使用笔记", "在这里记下想法", "", 0), true);
        notes.saveNote(note("n-plan", "本周计划", "读完第三章", "nb-study", 0), true);
        notes.saveNote(note("n-draft", "没写完", "草稿的字", "", 5), false);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    static Note note(String cid, String title, String content, String notebookCid, int editStatus) {
        // Only the fields the tests vary are set; everything else keeps the Note defaults.
        Note note = new Note();
        note.setCid(cid);
        note.setTitle(title);
        note.setContent(content);
        note.setNotebookCid(notebookCid);
        note.setEditStatus(editStatus);
        return note;
    }

    /** The texts of the list's rows: a notebook's name, a note's title and counts. */
    static List<String> rows(ListView list) {
        // The rows are read from the wrapped adapter, so header views are skipped. Each row view
        // is built fresh, and counts are appended only when that view exists and is visible; for
        // example, the welcome note gives "欢迎使用笔记 赞 2 · 回复 0 · 阅读 7", while a notebook row gives
        // just its name.
        List<String> rows = new ArrayList<>();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            View row = adapter.getWrappedAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            TextView counts = (TextView) row.findViewById(R.id.tv_counts);
            if (counts != null && counts.getVisibility() == View.VISIBLE) {
                text += " " + counts.getText();
            }
            rows.add(text);
        }
        return rows;
    }

    private FragmentHostActivity open(Intent launched) {
        ActivityController<FragmentHostActivity> screen = Robolectric.buildActivity(FragmentHostActivity.class, launched)
                .setup();
        screens.add(screen);
        return screen.get();
    }

    private static void tap(ListView list, String row) {
        // performItemClick counts header views but rows() does not, so the position starts at the
        // header count. With one header, the third row is position 3. Text that matches no row
        // leaves the position one past the last row.
        int position = list.getHeaderViewsCount();
        for (String text : rows(list)) {
            if (text.startsWith(row)) {
                break;
            }
            position++;
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void notesTabBrowsesNotebooksNotesAndDraftsWithTheServersCounts() throws Exception {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        screens.add(main);
        ListView list = notesTab(main);
        // The notebook row comes first and the drafts entry second, then the root notes; n-plan
        // shows only inside its notebook and n-draft only in the drafts.
        assertEquals("[学习, 草稿箱, 欢迎使用笔记 赞 2 · 回复 0 · 阅读 7]", rows(list).toString());
        // The list's grandparent is the tab's layout, which holds the title bar and its buttons.
        View tab = ((View) list.getParent().getParent());
        assertEquals("我的笔记", ((TextView) tab.findViewById(R.id.tvTitle)).getText().toString());

        tap(list, "学习");
        // Opening a notebook is started for a result, and its intent is hosted in a separate
        // FragmentHostActivity.
        FragmentHostActivity study = open(shadowOf(main.get()).getNextStartedActivityForResult().intent);
        final ListView studyList = (ListView) study.findViewById(R.id.lvTopic);
        // The read count shows only after the server's counts arrive, so the test waits for that
        // text as well as for the row.
        TestApp.idleUntil(() -> rows(studyList).size() == 1 && rows(studyList).get(0).contains("阅读"));
        assertEquals("学习", ((TextView) study.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("[本周计划 赞 0 · 回复 0 · 阅读 0]", rows(studyList).toString());

        tap(list, "草稿箱");
        FragmentHostActivity drafts = open(shadowOf(main.get()).getNextStartedActivityForResult().intent);
        final ListView draftList = (ListView) drafts.findViewById(R.id.lvTopic);
        TestApp.idleUntil(() -> rows(draftList).size() == 1);
        // A draft row shows no counts, so its text is the title alone.
        assertEquals("[没写完]", rows(draftList).toString());
    }

    private ListView notesTab(ActivityController<MainTabActivity> main) throws Exception {
        // The notes tab is the fourth child of the main tab bar.
        android.view.ViewGroup bar = (android.view.ViewGroup) main.get().findViewById(R.id.main_tab_bar);
        bar.getChildAt(3).performClick();
        TestApp.idle();
        final ListView list = (ListView) main.get().findViewById(R.id.lvTopic);
        // the notes show once the server's counts are merged in
        TestApp.idleUntil(() -> {
            android.widget.ListAdapter items = list.getAdapter();
            return items.getCount() > list.getHeaderViewsCount() && items.getItem(items.getCount() - 1) instanceof NoteInfo;
        });
        return list;
    }

    @Test
    public void theListComesBackWhenItsViewIsMadeAgain() throws Exception {
        // Detaching and attaching the fragment destroys and rebuilds its view, and the rows and
        // counts must reappear in the new one.
        FragmentHostActivity host = open(new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, NoteListFragment.class.getName()));
        android.support.v4.app.FragmentManager fragments = host.getSupportFragmentManager();
        android.support.v4.app.Fragment list = fragments.findFragmentById(R.id.fl_container);
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        final ListView rows = (ListView) host.findViewById(R.id.lvTopic);
        TestApp.idleUntil(() -> rows(rows).size() == 3 && rows(rows).get(2).contains("阅读"));
        assertEquals("[学习, 草稿箱, 欢迎使用笔记 赞 2 · 回复 0 · 阅读 7]", rows(rows).toString());
    }

    @Test
    public void searchKeepsNotebooksAndNotesWhoseTitleOrTextHoldsTheKeyword() throws Exception {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        screens.add(main);
        notesTab(main).findViewById(R.id.searchBar).performClick();
        Intent search = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ActivityController<NoteSearchActivity> controller = Robolectric.buildActivity(NoteSearchActivity.class, search)
                .setup();
        screens.add(controller);
        final ListView list = (ListView) controller.get().findViewById(R.id.lvTopic);
        EditText keyword = (EditText) controller.get().findViewById(R.id.et_keyword);

        // The keyword matches only n-welcome's content, while "学" matches only the notebook's
        // name, so each search leaves exactly one row.
        keyword.setText("想法");
        TestApp.idleUntil(() -> rows(list).size() == 1);
        assertEquals("[欢迎使用笔记]", rows(list).toString());
        keyword.setText("学");
        TestApp.idleUntil(() -> rows(list).size() == 1 && rows(list).get(0).equals("学习"));
        assertEquals("[学习]", rows(list).toString());
        keyword.setText("没有的词");
        TestApp.idleUntil(() -> rows(list).isEmpty());
        assertEquals("没有找到相关笔记", ((TextView) controller.get().findViewById(R.id.tvNoDataTip)).getText().toString());
    }

    @Test
    public void choiceModeHandsTheChosenNotesBackWithinItsLimit() throws Exception {
        // In choice mode with a limit of one, the drafts entry is absent, so only the notebook and
        // the note are listed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, NoteListFragment.class.getName())
                .putExtra("choiceModel", true).putExtra("limitCount", 1);
        FragmentHostActivity chooser = open(intent);
        final ListView list = (ListView) chooser.findViewById(R.id.lvTopic);
        TestApp.idleUntil(() -> rows(list).size() == 2 && rows(list).get(1).contains("阅读"));
        assertEquals("[学习, 欢迎使用笔记 赞 2 · 回复 0 · 阅读 7]", rows(list).toString());

        tap(list, "欢迎使用笔记");
        assertEquals("确定(1)", ((Button) chooser.findViewById(R.id.btnRight2)).getText().toString());
        // The notebook row sits right after the headers. Checking it as a second choice exceeds
        // the limit and shows the toast instead of being added.
        int notebookRow = list.getHeaderViewsCount();
        list.getAdapter().getView(notebookRow, null, list).findViewById(R.id.cb_select).performClick();
        assertEquals("最多只能加1个，不能再加了哦！", ShadowToast.getTextOfLatestToast());

        chooser.findViewById(R.id.btnRight2).performClick();
        // The result carries the chosen notes and an empty notebook list, because the notebook was
        // refused.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        List<Note> chosen = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("listSelectedNote");
        assertEquals(1, chosen.size());
        assertEquals("n-welcome", chosen.get(0).getCid());
        assertEquals(0, shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("listSelectedNoteBook").size());
    }

    /** Taps a button of the row whose text starts so, as sliding the row open bares it. */
    private static void press(ListView list, String row, int button) {
        // Unlike tap, the index here does not count headers, because the row view comes from the
        // wrapped adapter. The button is clicked in a freshly built row view, without sliding the
        // row.
        int index = 0;
        for (String text : rows(list)) {
            if (text.startsWith(row)) {
                break;
            }
            index++;
        }
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        adapter.getWrappedAdapter().getView(index, null, list).findViewById(button).performClick();
    }

    private static void confirm() {
        // Idling after the click runs whatever the dialog's positive button posted to the main
        // looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    private JSONObject serverNotes() throws Exception {
        synchronized (server.state) {
            // The copy is made under the lock through a toString round trip, so a caller can read
            // it while server threads change the live object.
            return new JSONObject(server.state.getJSONObject("notes").getJSONObject("1001").toString());
        }
    }

    private JSONObject serverNoteBooks() throws Exception {
        // Unlike serverNotes, this returns the live object without taking the lock.
        return server.state.getJSONObject("noteBooks").getJSONObject("1001");
    }

    @Test
    public void actionsLandInTheStoreAndReachTheServer() throws Exception {
        final NoteManager notes = NoteManager.getInstance(RuntimeEnvironment.getApplication());
        Note welcome = notes.getNote("n-welcome");
        // Sort values 1 and 2 are given locally before the list opens; the welcome note shows as
        // row 2, after the notebook and drafts rows.
        welcome.setSort(1);
        notes.saveNote(welcome, true);
        Note second = note("n-second", "第二条", "", "", 0);
        second.setSort(2);
        notes.saveNote(second, true);
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        screens.add(main);
        final ListView list = notesTab(main);
        View tab = (View) list.getParent().getParent();
        assertEquals("欢迎使用笔记", rows(list).get(2).split(" ")[0]);

        // pin a note; once the list shows it first, the new order is saved and synced
        press(list, "第二条", R.id.btn_top);
        // Pinning sets top to 1 both on the server and in the local store.
        TestApp.idleUntil(() -> serverNotes().has("n-second") && serverNotes().getJSONObject("n-second").optInt("top") == 1);
        assertEquals(1, notes.getNote("n-second").getTop());
        ((com.fanzhou.widget.PullToRefreshListView) list).setRefreshing();
        // After a refresh, the pinned note leads the notes, n-welcome's sort on the server becomes
        // 3 and n-second's local sort stays 2.
        TestApp.idleUntil(() -> serverNotes().getJSONObject("n-welcome").optDouble("sort") == 3
                && rows(list).size() > 2 && rows(list).get(2).startsWith("第二条"));
        assertEquals("第二条", rows(list).get(2).split(" ")[0]);
        assertEquals(2.0, notes.getNote("n-second").getSort(), 0);

        // share it: it moves into the shared notebook, made for it
        press(list, "欢迎使用笔记", R.id.btn_share);
        // Sharing asks for confirmation; afterwards the note's notebook is a notebook named "共享",
        // and the server record points to the same notebook id.
        confirm();
        final String shared = notes.getNote("n-welcome").getNotebookCid();
        assertEquals("共享", NoteBookManager.getInstance(main.get()).getNoteBook(shared).getName());
        TestApp.idleUntil(() -> shared.equals(serverNotes().getJSONObject("n-welcome").getString("notebookCid")));

        // write a note at the root
        tab.findViewById(R.id.btnRight2).performClick();
        ActivityController<CreateNoteActivity> editor = Robolectric.buildActivity(CreateNoteActivity.class,
                shadowOf(main.get()).getNextStartedActivityForResult().intent).setup();
        screens.add(editor);
        ((EditText) editor.get().findViewById(R.id.et_title)).setText("新想法");
        editor.get().findViewById(R.id.btnOk).performClick();
        // Saving from the editor must bring a note titled "新想法" to the server.
        TestApp.idleUntil(() -> serverNotes().toString().contains("新想法"));

        // a new notebook from the create menu
        tab.findViewById(R.id.btnRight).performClick();
        // The right button opens a popup menu, and its entry starts the notebook editor for a
        // result.
        tapMenu("新建文件夹");
        ActivityController<NoteBookEditActivity> edit = Robolectric.buildActivity(NoteBookEditActivity.class,
                shadowOf(main.get()).getNextStartedActivityForResult().intent).setup();
        screens.add(edit);
        ((EditText) edit.get().findViewById(R.id.et_name)).setText("读书");
        edit.get().findViewById(R.id.btnOk).performClick();
        TestApp.idleUntil(() -> serverNoteBooks().toString().contains("读书"));

        // delete a notebook with its note: the sync removes both from the server
        press(list, "学习", R.id.btn_delete);
        // Deleting the notebook also removes its note n-plan, from the server and from the local
        // store.
        confirm();
        TestApp.idleUntil(() -> !serverNoteBooks().has("nb-study") && !serverNotes().has("n-plan"));
        TestApp.idleUntil(() -> !rows(list).contains("学习"));
        assertEquals(null, notes.getNote("n-plan"));

        // clear the drafts, which stay on the device
        tap(list, "草稿箱");
        // The drafts folder is opened in its own host; clearing it after confirmation empties the
        // list and leaves no note with edit status 5.
        FragmentHostActivity drafts = open(shadowOf(main.get()).getNextStartedActivityForResult().intent);
        final ListView draftList = (ListView) drafts.findViewById(R.id.lvTopic);
        TestApp.idleUntil(() -> rows(draftList).size() == 1);
        drafts.findViewById(R.id.btnRight).performClick();
        confirm();
        assertEquals(0, rows(draftList).size());
        assertEquals(0, notes.countByEditStatus(5));
    }

    @Test
    public void aDeletedNoteLeavesTheListAtOnce() throws Exception {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        screens.add(main);
        final ListView list = notesTab(main);
        press(list, "欢迎使用笔记", R.id.btn_delete);
        confirm();
        TestApp.idleUntil(() -> !serverNotes().has("n-welcome"));
        TestApp.idleUntil(() -> rows(list).size() == 2);
        assertEquals("[学习, 草稿箱]", rows(list).toString());
    }

    private static void tapMenu(String entry) {
        // The entries are read as TextView children of the most recent popup's content view. Only
        // an exact text match is clicked, and a missing entry throws AssertionError.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup column = (android.view.ViewGroup) menu.getContentView();
        for (int i = 0; i < column.getChildCount(); i++) {
            if (((TextView) column.getChildAt(i)).getText().toString().equals(entry)) {
                column.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    @Test
    public void manyUnsyncedNotesWaitForATapWhileAFewSyncOnTheirOwn() throws Exception {
        // 21 notes saved unsynced are enough for the list to show the tap-to-sync banner, with the
        // count in its text.
        NoteManager notes = NoteManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 21; i++) {
            notes.saveNote(note("n-new-" + i, "新笔记" + i, "", "", 0), false);
        }
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        screens.add(main);
        ListView list = notesTab(main);
        View tab = (View) list.getParent().getParent();
        final View banner = tab.findViewById(R.id.rl_updateHeader);
        final TextView notice = (TextView) tab.findViewById(R.id.tv_Notice);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("您有21条笔记未同步，点击同步", notice.getText().toString());

        banner.performClick();
        TestApp.idleUntil(() -> "同步完毕".equals(notice.getText().toString()));
        assertEquals(0, notes.getUnsyncedNotes().size());
        // After the sync, the server holds 23 notes: the 21 new ones plus two others.
        assertEquals(23, serverNotes().length());
        // Advancing the looper clock by three seconds lets the banner hide after the sync-complete
        // message.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.GONE, banner.getVisibility());

        // a few changes sync as soon as a list shows, with no banner
        notes.saveNote(note("n-one-more", "再来一条", "", "", 0), false);
        // A single unsynced note is uploaded as soon as another list is shown, and the banner
        // stays hidden.
        FragmentHostActivity another = open(new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, NoteListFragment.class.getName()));
        TestApp.idleUntil(() -> serverNotes().has("n-one-more") && notes.getUnsyncedNotes().isEmpty());
        assertEquals(View.GONE, another.findViewById(R.id.rl_updateHeader).getVisibility());
        assertEquals(0, notes.getUnsyncedNotes().size());
    }

    private static boolean running(String method) {
        // Scans the stack of every live thread for a frame whose "Class.method" ends with the
        // given text; for example, "NoteCache.post" matches a frame of a NoteCache class's post
        // method. This lets the test see background work without hooks in the code.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> (frame.getClassName() + "." + frame.getMethodName()).endsWith(method)));
    }

    @Test
    public void aNoteEditedWhileTheSyncUploadsKeepsTheEditToUpload() throws Exception {
        NoteManager notes = NoteManager.getInstance(RuntimeEnvironment.getApplication());
        notes.saveNote(note("n-plan", "本周计划", "读完第四章", "nb-study", 0), false);
        // The test holds the state's lock while the sync's upload is running and edits the note
        // inside that window.
        synchronized (server.state) {
            SyncManager.getInstance(RuntimeEnvironment.getApplication()).sync();
            TestApp.idleUntil(() -> running("NoteCache.post"));
            notes.saveNote(note("n-plan", "本周计划", "读完第五章", "nb-study", 0), false);
        }
        // Once syncNow has finished, the server holds the version that was uploaded, while the
        // local copy keeps the later edit with edit status 1.
        TestApp.idleUntil(() -> !running("SyncManager.syncNow"));
        assertEquals("读完第四章", serverNotes().getJSONObject("n-plan").getString("content"));
        assertEquals("读完第五章", notes.getNote("n-plan").getContent());
        assertEquals(1, notes.getNote("n-plan").getEditStatus());
    }

    @Test
    public void praiseShowsAtOnceThenReachesTheServerAndForwardAndReplyOpenTheirScreens() throws Exception {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        screens.add(main);
        final ListView list = notesTab(main);
        // Item 2 of the wrapped adapter is the welcome note, after the notebook and drafts rows.
        final NoteInfo welcome = (NoteInfo) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(2);

        // The praise shows in the row at once, going from 2 to 3. The wait then covers both the
        // server's praise list and the item's in-progress flag clearing.
        press(list, "欢迎使用笔记", R.id.btn_praise);
        assertEquals("欢迎使用笔记 赞 3 · 回复 0 · 阅读 7", rows(list).get(2));
        TestApp.idleUntil(() -> server.state.getJSONObject("notePraises").getJSONArray("n-welcome").length() == 3
                && !welcome.isPraiseing());
        // Pressing again removes the praise. The remaining ["1002","1003"] shows that 1001's own
        // praise was added and then removed.
        press(list, "欢迎使用笔记", R.id.btn_praise);
        assertEquals("欢迎使用笔记 赞 2 · 回复 0 · 阅读 7", rows(list).get(2));
        TestApp.idleUntil(() -> server.state.getJSONObject("notePraises").getJSONArray("n-welcome").length() == 2
                && !welcome.isPraiseing());
        assertEquals("[\"1002\",\"1003\"]", server.state.getJSONObject("notePraises").getJSONArray("n-welcome").toString());

        press(list, "欢迎使用笔记", R.id.btn_forward);
        // Forwarding passes the note as source type 2, and the test checks the note id inside it.
        Intent forward = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        SourceData source = forward.getParcelableExtra(ForwardActivity.EXTRA_SOURCE_DATA);
        assertEquals(2, source.getSourceType());
        assertEquals("n-welcome", source.getNoteInfo().getCid());

        press(list, "欢迎使用笔记", R.id.btn_reply);
        Intent reply = shadowOf(main.get()).getNextStartedActivity();
        // Reply opens the note viewer with the flag to scroll to the replies.
        assertEquals(true, reply.getBooleanExtra("isScrollToReply", false));
        ActivityController<ShowNoteActivity> viewer = Robolectric.buildActivity(ShowNoteActivity.class, reply).setup();
        screens.add(viewer);
        assertEquals("欢迎使用笔记", ((TextView) viewer.get().findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void withTheServerUnreachableLocalNotesShowWithoutCountsAndASyncFails() throws Exception {
        // Nothing answers on port 1 of the loopback address, so every server call fails. Local
        // notes still list, with all counts at 0.
        com.elnoren.mobile.ApiUrls.setServer("http://127.0.0.1:1");
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        screens.add(main);
        ListView list = notesTab(main);
        assertEquals("[学习, 草稿箱, 欢迎使用笔记 赞 0 · 回复 0 · 阅读 0]", rows(list).toString());

        final TextView notice = (TextView) ((View) list.getParent().getParent()).findViewById(R.id.tv_Notice);
        ((com.fanzhou.widget.PullToRefreshListView) list).setRefreshing();
        // A pull-to-refresh sync fails with this notice, and the list leaves its refreshing state.
        TestApp.idleUntil(() -> "同步失败，请稍后重试".equals(notice.getText().toString()));
        assertEquals("同步失败，请稍后重试", notice.getText().toString());
        assertEquals(false, ((com.fanzhou.widget.PullToRefreshListView) list).isRefreshing());
    }
}
