/*
 * Exercises the my-courses tab of MainTabActivity, logged in as account 1001, against the server's
 * list under courseLists/1001/channelList and against the ResourceDao cache. setUp opens the main
 * screen, clicks the second tab-bar entry and waits for three top-level rows; names(), row() and
 * tap() read that ListView through its header-wrapped ResCourseAdapter. Tests that reach another
 * screen take the intent it was started with, build that activity with Robolectric and act on it,
 * handing any result back themselves with receiveResult. Each change is then checked in the
 * visible rows, the server's stored items and the cache, and some tests check folder contents as
 * well.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.db.ResourceDao;
import com.elnoren.mobile.resource.ui.ResCourseSearchActivity;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The my-courses tab of the main screen, for the seed teacher zhangsan (1001). */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

    private StubServer server;
    private MainTabActivity main;
    /**
     * The tab and its list come from setUp; the chapter-picking test points list at another host's
     * list so that names() and tap() work there.
     */
    private ResCourseFragment tab;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        TestApp.idle();
        tab = (ResCourseFragment) main.getSupportFragmentManager().getFragments().get(1);
        list = (ListView) tab.getView().findViewById(R.id.lv_course);
        // Three rows: two courses and one folder, as the back test lists them.
        TestApp.idleUntil(() -> names().size() == 3);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
        // moneyEnabled is static, so it is restored so that other tests see the default.
        com.fanzhou.AppConfig.moneyEnabled = true;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Walks the outer adapter, which includes header rows, keeps only Resource items, and
        // renders each one through the wrapped adapter at its position minus the header count.
        // With one header, outer item 1 is wrapped row 0. A null list gives an empty list.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Resource) {
                names.add(((TextView) adapter().getView(i - list.getHeaderViewsCount(), null, list)
                        .findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return names;
    }

    private ResCourseAdapter adapter() {
        return (ResCourseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View row(String name) {
        // Uses a name's index in names() as its wrapped-adapter position, which holds while every
        // wrapped item is a Resource.
        return adapter().getView(names().indexOf(name), null, list);
    }

    private void tap(String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performItemClick takes outer positions, so the header count is added to the name's
        // index.
        int position = list.getHeaderViewsCount() + names().indexOf(name);
        list.performItemClick(null, position, position);
        TestApp.idle();
    }

    private String title() {
        return ((TextView) tab.getView().findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The user's items on the server, as its stored list holds them. */
    private JSONArray serverItems() throws Exception {
        // The server keeps the user's items as one ordered array, including items that sit inside
        // folders.
        return server.state.getJSONObject("courseLists").getJSONObject("1001").getJSONArray("channelList");
    }

    private JSONObject serverItem(String key) throws Exception {
        // Linear scan by key; null means the item is gone, which the delete checks rely on.
        for (int i = 0; i < serverItems().length(); i++) {
            if (serverItems().getJSONObject(i).getString("key").equals(key)) {
                return serverItems().getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void backInsideAFolderReturnsToItsParentAndAtTheTopLeaves() throws Exception {
        tap("2024秋季学期");
        assertEquals("2024秋季学期", title());
        // Inside a folder, back returns to the top list in its original order and leaves the main
        // screen open; the second back at the top finishes it.
        tab.getView().findViewById(R.id.btnLeft).performClick();
        assertEquals("我的课程", title());
        assertEquals("[大学英语, 高等数学, 2024秋季学期]", names().toString());
        assertTrue(!main.isFinishing());

        tab.getView().findViewById(R.id.btnLeft).performClick();
        assertTrue(main.isFinishing());
    }

    /** Runs the screen the tab started for a result, lets it act, and hands its answer back to the tab. */
    private <T extends Activity> T started(Class<T> type) {
        // Peeks without removing, so that answer() can later take the same request with getNext
        // and pass its intent to receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    private void answer(Activity screen) throws Exception {
        // Waits for the started screen to finish, then gives its result code and intent to the
        // main screen as an activity result.
        TestApp.idleUntil(screen::isFinishing);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestApp.idle();
    }

    private void submitName(Activity creator, String name) {
        ((EditText) creator.findViewById(R.id.etContent)).setText(name);
        creator.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void aFolderIsMadeAndRenamedOnTheServerInTheCacheAndInTheList() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.getView().findViewById(R.id.btnRight).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup menu = (ViewGroup) popup.getContentView();
        assertEquals("新建文件夹", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        CourseFolderCreatorActivity creator = started(CourseFolderCreatorActivity.class);
        // A name of blank spaces is refused with a toast, and the creator stays open.
        submitName(creator, "  ");
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!creator.isFinishing());
        submitName(creator, "毕业设计");
        answer(creator);
        TestApp.idleUntil(() -> names().size() == 4);
        assertEquals("[大学英语, 高等数学, 2024秋季学期, 毕业设计]", names().toString());
        // The new folder gets key 202 on the server, and the cache then holds five rows for the
        // owner: the four existing items plus 202.
        assertEquals("毕业设计", serverItem("202").getJSONObject("content").getString("folderName"));
        assertEquals(5, ResourceDao.getInstance(main).findByOwner("1001").size());

        // The edit button opens the same creator screen, prefilled with the folder's current name;
        // the rename then shows in the list, in the server's folderName, and in the cached row's
        // content.
        row("2024秋季学期").findViewById(R.id.btn_edit).performClick();
        CourseFolderCreatorActivity renamer = started(CourseFolderCreatorActivity.class);
        assertEquals("2024秋季学期", ((EditText) renamer.findViewById(R.id.etContent)).getText().toString());
        submitName(renamer, "2025春季学期");
        answer(renamer);
        TestApp.idleUntil(() -> names().contains("2025春季学期"));
        assertEquals("[大学英语, 高等数学, 2025春季学期, 毕业设计]", names().toString());
        assertEquals("2025春季学期", serverItem("201").getJSONObject("content").getString("folderName"));
        assertTrue(ResourceDao.getInstance(main).findByKey("1001", Resource.CATA_FOLDER, "201").getContent().contains("2025春季学期"));
    }

    /**
     * RecyclerView adds child views only when it is laid out, so the tests measure and lay it out
     * at a fixed 480 by 1600 before reading getChildAt.
     */
    private static void layOut(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
    }

    private static List<String> rows(Activity editor) {
        RecyclerView rows = (RecyclerView) editor.findViewById(R.id.lv_subject);
        layOut(rows);
        List<String> names = new ArrayList<>();
        // After layout, child order matches the visual order, from top to bottom.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static View rowView(Activity editor, String name) {
        RecyclerView rows = (RecyclerView) editor.findViewById(R.id.lv_subject);
        // An unknown name gives index -1, and getChildAt then returns null.
        return rows.getChildAt(rows(editor).indexOf(name));
    }

    @Test
    public void aCourseMovesIntoAFolderOnTheServerAndInTheList() throws Exception {
        row("高等数学").findViewById(R.id.btn_move).performClick();
        // The move button opens the editor straight away with no result request; it lists the top
        // level and the one folder as destinations.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseListEditorActivity.class.getName(), request.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(CourseListEditorActivity.class, request).setup().get();
        assertEquals("[我的课程, 2024秋季学期]", rows(editor).toString());
        rowView(editor, "2024秋季学期").performClick();
        TestApp.idleUntil(editor::isFinishing);

        // Once the course moves into folder 201, the top list drops it, the server item and cached
        // row both carry cfid 201, and the folder then shows two rows.
        assertEquals("[大学英语, 2024秋季学期]", names().toString());
        assertEquals(201, serverItem("c301").getLong("cfid"));
        assertEquals(201, ResourceDao.getInstance(main).findByKey("1001", Resource.CATA_COURSE, "c301").getCfid());
        tap("2024秋季学期");
        assertTrue(names().contains("高等数学"));
        assertEquals(2, names().size());
    }

    /** Drags the row by its handle onto the row at the other position, as a finger would. */
    private static void drag(Activity editor, int from, int to) {
        dragRow(editor, R.id.lv_subject, from, to);
    }

    private static void dragRow(Activity editor, int list, int from, int to) {
        RecyclerView rows = (RecyclerView) editor.findViewById(list);
        layOut(rows);
        View row = rows.getChildAt(from);
        View handle = row.findViewById(R.id.iv_drag);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The target is the middle of the destination row, pushed a third of a row further in the
        // direction of travel, so the dragged row's centre clearly crosses it. With rows 100 high
        // dragged from top 200 to top 100: y is 250 and toY is 100 + 50 − 33.3 = 116.7.
        float toY = rows.getChildAt(to).getTop() + row.getHeight() / 2f + (to < from ? -1 : 1) * row.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 20 ms apart cover the distance evenly, with a new layout after each, so
            // swaps can happen while the finger moves.
            rows.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y + (toY - y) * step / 10, 0));
            TestApp.idle();
            layOut(rows);
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, toY, 0));
        // After release, one second of virtual time lets any delayed work posted on the main
        // looper run before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> serverKeys() throws Exception {
        List<String> keys = new ArrayList<>();
        // Keys in the server's stored order, which is how the reorder tests read the saved order.
        for (int i = 0; i < serverItems().length(); i++) {
            keys.add(serverItems().getJSONObject(i).getString("key"));
        }
        return keys;
    }

    @Test
    public void aDragReorderOfAFolderIsSavedOnTheServerAndInTheCache() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Calls the long-click listener directly, passing the outer position, so header rows
        // count; the editor is started with operation 0.
        list.getOnItemLongClickListener().onItemLongClick(list, row("大学英语"), list.getHeaderViewsCount() + names().indexOf("大学英语"), 0);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseListEditorActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(0, request.getIntExtra("operation", -1));
        Activity editor = Robolectric.buildActivity(CourseListEditorActivity.class, request).setup().get();
        TestApp.idleUntil(() -> rows(editor).size() == 3);
        assertEquals("[大学英语, 高等数学, 2024秋季学期]", rows(editor).toString());

        drag(editor, 2, 1);
        assertEquals("[大学英语, 2024秋季学期, 高等数学]", rows(editor).toString());
        Button finish = (Button) editor.findViewById(R.id.btnRight);
        assertEquals("完成", finish.getText().toString());
        finish.performClick();
        TestApp.idleUntil(editor::isFinishing);

        // The server array also holds c302, which is not a top-level row, so the new order reads
        // k401, 201, c302, c301.
        assertEquals("[k401, 201, c302, c301]", serverKeys().toString());
        TestApp.idleUntil(() -> ResourceDao.getInstance(main).findByOwner("1001").size() == 4);
        ResourceDao cache = ResourceDao.getInstance(main);
        // In the cache, a row shown earlier has the larger order value; the folder now comes
        // before c301.
        assertTrue(cache.findByKey("1001", Resource.CATA_FOLDER, "201").getOrder()
                > cache.findByKey("1001", Resource.CATA_COURSE, "c301").getOrder());
    }

    @Test
    public void aCourseRowSubscribesOnTheServer() throws Exception {
        row("高等数学").findViewById(R.id.btn_subscribe).performClick();
        // The button stays disabled while the request runs and is enabled again once the server
        // records subscribed as 1; folder rows have no subscribe button.
        assertTrue(!row("高等数学").findViewById(R.id.btn_subscribe).isEnabled());
        TestApp.idleUntil(() -> serverItem("c301").optInt("subscribed") == 1);
        TestApp.idleUntil(() -> row("高等数学").findViewById(R.id.btn_subscribe).isEnabled());
        assertEquals(1, serverItem("c301").optInt("subscribed"));
        assertEquals(View.GONE, row("2024秋季学期").findViewById(R.id.btn_subscribe).getVisibility());
    }

    private static List<String> hits(ListView found) {
        List<String> names = new ArrayList<>();
        // The search list has no header rows, so each adapter position is rendered as it is.
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            names.add(((TextView) found.getAdapter().getView(i, null, found).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void searchFiltersByCourseTeacherAndFolderAndOpensAndDeletesAHit() throws Exception {
        // Outer position 0 is a header row, and clicking it opens the search screen.
        list.getAdapter().getView(0, null, list).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(ResCourseSearchActivity.class.getName(), request.getComponent().getClassName());
        ResCourseSearchActivity search = Robolectric.buildActivity(ResCourseSearchActivity.class, request).setup().get();
        ListView found = (ListView) search.findViewById(R.id.listView);
        EditText keyword = (EditText) search.findViewById(R.id.et_keyword);
        TestApp.idle();

        // One keyword matches courses by teacher, including one inside a folder, another matches a
        // folder by name, and a third matches a course by name.
        keyword.setText("张三");
        TestApp.idleUntil(() -> hits(found).size() == 2);
        assertTrue(hits(found).containsAll(java.util.Arrays.asList("高等数学", "线性代数")));
        keyword.setText("秋季");
        TestApp.idleUntil(() -> hits(found).equals(java.util.Arrays.asList("2024秋季学期")));
        assertEquals("[2024秋季学期]", hits(found).toString());
        keyword.setText("英语");
        TestApp.idleUntil(() -> hits(found).equals(java.util.Arrays.asList("大学英语")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opening a hit starts WebAppViewerActivity.
        found.performItemClick(null, 0, 0);
        assertEquals(com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        keyword.setText("线性");
        TestApp.idleUntil(() -> hits(found).equals(java.util.Arrays.asList("线性代数")));
        // Deleting a hit needs the confirm dialog's positive button; it then leaves the results
        // and is removed from the server and the cache.
        found.getAdapter().getView(0, null, found).findViewById(R.id.btn_delete).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> hits(found).isEmpty());
        assertEquals(null, serverItem("c302"));
        assertEquals(null, ResourceDao.getInstance(main).findByKey("1001", Resource.CATA_COURSE, "c302"));
    }

    @Test
    public void aSearchListMadeWithoutArgumentsFindsCourses() throws Exception {
        // Added with only a tag and no container, committed now so its view exists at once, to
        // show that a list made without arguments still searches courses.
        ResourceListFragment results = ResourceListFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(results, "search").commitNow();
        ListView found = (ListView) results.getView().findViewById(R.id.listView);
        TestApp.idle();
        results.setKeyword("英语");
        TestApp.idleUntil(() -> hits(found).equals(java.util.Arrays.asList("大学英语")));
        assertEquals("[大学英语]", hits(found).toString());
    }

    /** Opens the tab's menu and taps the entry with this text. */
    private void menu(String entry) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.getView().findViewById(R.id.btnRight).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Matches menu entries by their text and throws an AssertionError if none matches, so a
        // renamed entry fails here.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(entry)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    private static List<String> batchRows(Activity editor) {
        RecyclerView rows = (RecyclerView) editor.findViewById(R.id.rv_resource);
        layOut(rows);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private ResourceListEditorActivity openBatchEdit() {
        menu("批量编辑");
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(ResourceListEditorActivity.class.getName(), request.getComponent().getClassName());
        // The batch editor is built from the intent the menu started, not from a result request.
        return Robolectric.buildActivity(ResourceListEditorActivity.class, request).setup().get();
    }

    @Test
    public void batchEditSavesADragReorderThenMovesAndDeletesTheSelection() throws Exception {
        ResourceListEditorActivity editor = openBatchEdit();
        assertEquals("[大学英语, 高等数学, 2024秋季学期]", batchRows(editor).toString());
        // Same drag as in the course editor, but on the batch editor's list; the done button must
        // be visible after a reorder, and saving gives the same server order.
        dragRow(editor, R.id.rv_resource, 2, 1);
        assertEquals("[大学英语, 2024秋季学期, 高等数学]", batchRows(editor).toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnRight).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.btnRight).performClick();
        TestApp.idleUntil(editor::isFinishing);
        assertEquals("[k401, 201, c302, c301]", serverKeys().toString());
        ResourceDao cache = ResourceDao.getInstance(main);
        assertTrue(cache.findByKey("1001", Resource.CATA_FOLDER, "201").getOrder()
                > cache.findByKey("1001", Resource.CATA_COURSE, "c301").getOrder());

        ResourceListEditorActivity batch = openBatchEdit();
        RecyclerView rows = (RecyclerView) batch.findViewById(R.id.rv_resource);
        // Called for its layout side effect, so that getChildAt below returns rows.
        batchRows(batch);
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        batch.findViewById(R.id.tv_move).performClick();
        // The first entry in the destination dialog is folder 201, as the cfid check below
        // confirms.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestApp.idleUntil(() -> batchRows(batch).size() == 2);
        assertEquals("[大学英语, 2024秋季学期]", batchRows(batch).toString());
        assertEquals(201, serverItem("c301").getLong("cfid"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the move, the first row is selected and deleted; k401 then leaves the server and
        // the cache.
        rows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        batch.findViewById(R.id.tv_delete).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> batchRows(batch).size() == 1);
        assertEquals(null, serverItem("k401"));
        assertEquals(null, cache.findByKey("1001", Resource.CATA_COURSE, "k401"));
    }

    private static void click(Activity screen, int id) {
        // Like tap(), it advances one second before the click and idles after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        TestApp.idle();
    }

    @Test
    public void theSubjectEditorMovesIntoAFolderDeletesAndMakesAFolder() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getOnItemLongClickListener().onItemLongClick(list, row("高等数学"), list.getHeaderViewsCount() + names().indexOf("高等数学"), 0);
        // A long-click on a course opens the course editor, whose list then shows the three
        // top-level rows.
        Activity editor = Robolectric.buildActivity(CourseListEditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestApp.idleUntil(() -> rows(editor).size() == 3);

        rowView(editor, "高等数学").performClick();
        click(editor, R.id.btn_move);
        Intent request = shadowOf(editor).getNextStartedActivity();
        assertEquals(SubjectListEditorActivity.class.getName(), request.getComponent().getClassName());
        // Moving a selected row opens SubjectListEditorActivity; picking the folder finishes it,
        // and the editor's own list then drops the course without any handed-back result.
        Activity mover = Robolectric.buildActivity(SubjectListEditorActivity.class, request).setup().get();
        assertEquals("[我的课程, 2024秋季学期]", rows(mover).toString());
        rowView(mover, "2024秋季学期").performClick();
        TestApp.idleUntil(mover::isFinishing);
        assertEquals("[大学英语, 2024秋季学期]", rows(editor).toString());
        assertEquals(201, serverItem("c301").getLong("cfid"));

        rowView(editor, "大学英语").performClick();
        click(editor, R.id.btn_delete);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> rows(editor).size() == 1);
        assertEquals("[2024秋季学期]", rows(editor).toString());
        assertEquals(null, serverItem("k401"));

        // Only this creator is started for a result, so its result is handed back to the editor by
        // hand.
        click(editor, R.id.btnRight);
        ShadowActivity.IntentForResult create = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SubjectFolderCreatorActivity.class.getName(), create.intent.getComponent().getClassName());
        Activity creator = Robolectric.buildActivity(SubjectFolderCreatorActivity.class, create.intent).setup().get();
        submitName(creator, "毕业设计");
        TestApp.idleUntil(creator::isFinishing);
        shadowOf(editor).receiveResult(create.intent, shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());
        TestApp.idleUntil(() -> rows(editor).size() == 2);
        assertTrue(rows(editor).contains("毕业设计"));
        // A folder made from this editor is stored with cfid -1 and also shows up in the main
        // tab's list.
        assertEquals(-1, serverItem("202").getLong("cfid"));
        TestApp.idleUntil(() -> names().contains("毕业设计"));
        assertTrue(names().contains("毕业设计"));
    }

    @Test
    public void pickingAChapterLeadsFromACourseToItsChaptersAndBackToTheCaller() throws Exception {
        // Hosts ResCourseFragment in MODE_OTHER on its own, where tapping a course starts a
        // chapter selector for a result rather than opening the course.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), com.elnoren.mobile.app.FragmentHostActivity.class)
                .putExtra(com.elnoren.mobile.app.FragmentHostActivity.EXTRA_FRAGMENT, ResCourseFragment.class.getName())
                .putExtra("mode", ResCourseFragment.MODE_OTHER);
        Activity host = Robolectric.buildActivity(com.elnoren.mobile.app.FragmentHostActivity.class, pick).setup().get();
        list = (ListView) host.findViewById(R.id.lv_course);
        TestApp.idleUntil(() -> names().size() == 3);
        tap("高等数学");
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity chapters = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity.class, request.intent).setup().get();
        ListView choices = (ListView) chapters.findViewById(R.id.lv_chapter);
        // The chapter list has two entries; picking the second finishes the selector, and its
        // result is handed back to the host by hand.
        TestApp.idleUntil(() -> choices.getAdapter().getCount() == 2);
        assertEquals("2 导数与微分", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        assertTrue(chapters.isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        TestApp.idle();

        // The host ends with RESULT_OK and passes on the picked chapter's id.
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("ch3012", shadowOf(host).getResultIntent().getStringExtra("chapterId"));
    }
}
