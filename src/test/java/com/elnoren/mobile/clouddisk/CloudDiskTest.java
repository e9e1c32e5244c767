/*
 * Drives the cloud disk screens end to end against StubServer, whose JSON state the tests read
 * back to check that each list change also reached the server. Each test logs in first, then opens
 * the disk either from the main tab bar or alone in a FragmentHostActivity. The helpers then take
 * over: top finds the folder fragment opened last, rows and names read what it shows, and
 * waitForRows blocks until that folder has loaded. Screens the disk starts for a result are built
 * by hand from the started intent and driven. Their result is fed back with answer, which waits
 * for the list to reload before the next assertion.
 */
package com.elnoren.mobile.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.app.FragmentHostActivity;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudBatchEditActivity;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.clouddisk.ui.CloudDiskContainerFragment;
import com.elnoren.mobile.clouddisk.ui.CloudDiskFragment;
import com.elnoren.mobile.clouddisk.ui.CloudEditActivity;
import com.elnoren.email.bean.EmailYunAtt;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.server.StubServer;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The cloud disk of zhangsan (p1001) as the stand-in server seeds it: browse, manage, pick. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {

    /**
     * Read by serverEntry: its state holds the disk under pan.files, each entry with a name and a
     * parent id.
     */
    private StubServer server;
    /**
     * The activity that hosts the disk; started and answer read and feed its results, so the test
     * that opens the disk from the main tab sets it too.
     */
    private FragmentActivity screen;
    /**
     * The container fragment; each folder opened inside it is one of its child fragments.
     */
    private Fragment host;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so every test starts from the same seeded tree and no change
        // from one test reaches the next.
        server = TestApp.startServer();
        // Logs in before any screen is built, so the disk loads this user's tree, whose root id
        // the create test checks as root-p1001.
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    /** The disk in a screen of its own, as a caller that picks files opens it. */
    private void openDisk(Bundle args) throws Exception {
        // The host reads the fragment class to show from EXTRA_FRAGMENT; the caller's args go into
        // the same extras, which is how pick mode is switched on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, CloudDiskContainerFragment.class.getName())
                .putExtras(args);
        screen = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        // fl_container is where the host places the container fragment.
        host = screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        waitForRows();
    }

    private CloudDiskFragment top() {
        // Opening a folder adds a child fragment, so the last one is the folder on screen.
        List<Fragment> shown = host.getChildFragmentManager().getFragments();
        return (CloudDiskFragment) shown.get(shown.size() - 1);
    }

    private SwipeMenuRecyclerView list() {
        return (SwipeMenuRecyclerView) top().getView().findViewById(R.id.recycler_view);
    }

    private String title() {
        return ((TextView) top().getView().findViewById(R.id.tvTitle)).getText().toString();
    }

    private List<String> names() {
        // Names in display order; rows keys by the shown text, so two rows with the same name
        // would count once.
        return new ArrayList<>(CloudTests.rows(list()).keySet());
    }

    /** Waits until the shown folder has loaded and its list shows every entry. */
    private void waitForRows() throws Exception {
        // Runs pending background work first so the folder's request is answered.
        TestApp.idle();
        // Loaded means the loading view is hidden, the adapter has no pending changes, layout is
        // done and one row is laid out per adapter item; settle gives up silently after its tries,
        // so a list that never loads fails at the next assertion.
        CloudTests.settle(() -> top().getView() != null && top().getView().findViewById(R.id.loading_view).getVisibility() != View.VISIBLE
                && !list().hasPendingAdapterUpdates() && !list().isLayoutRequested()
                && CloudTests.rows(list()).size() == list().getOriginAdapter().getItemCount());
    }

    private void tap(String name) throws Exception {
        // Kept so the wait below can tell when a new folder fragment has replaced it on top.
        CloudDiskFragment shown = top();
        // In a swipe list, rows returns the row inside its menu layout, and that view takes the
        // click.
        CloudTests.rows(list()).get(name).performClick();
        CloudTests.settle(() -> top() != shown);
        waitForRows();
    }

    private JSONObject serverEntry(String name) throws Exception {
        // Linear scan of the server's flat file list across all folders; the first entry with the
        // name wins, and null means the server no longer has it.
        JSONArray files = server.state.getJSONObject("pan").getJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            if (files.getJSONObject(i).getString("name").equals(name)) {
                return files.getJSONObject(i);
            }
        }
        return null;
    }

    /** Answers the screen the shown folder started with what the started screen gave back. */
    private Intent started() {
        // Each call consumes the next intent the host started for a result, so tests call it right
        // after the tap that opens that screen.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    private void answer(Intent request, Activity answered) throws Exception {
        // receiveResult matches the request against the intent started for result, so pass the
        // intent that started returned.
        shadowOf(screen).receiveResult(request, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
        // The disk reloads after a result, so wait before reading names.
        waitForRows();
    }

    /** Swipes the row open and taps the option, a second after the last tap as a person would. */
    private void swipeMenu(String name, String option) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View item = list().findContainingItemView(CloudTests.rows(list()).get(name));
        // The menu is opened by adapter position, which excludes header rows, hence the
        // subtraction.
        list().smoothOpenRightMenu(list().getChildAdapterPosition(item) - list().getHeaderItemCount());
        // the row slides open frame by frame; Robolectric draws no frames, so each frame's scroll step is asked here
        for (int i = 0; i < 100 && !((SwipeMenuLayout) item).isMenuOpen(); i++) {
            // At most 100 frames of 16 ms, about 1.6 seconds of animation.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            item.computeScroll();
        }
        // Each option is a ViewGroup holding its label TextView, and every option whose label
        // matches is clicked.
        ViewGroup buttons = (ViewGroup) item.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            ViewGroup button = (ViewGroup) buttons.getChildAt(i);
            for (int j = 0; j < button.getChildCount(); j++) {
                if (button.getChildAt(j) instanceof TextView && option.contentEquals(((TextView) button.getChildAt(j)).getText())) {
                    button.performClick();
                }
            }
        }
    }

    private void addMenu(String option) {
        // btnRight opens the add menu as a popup, so the latest popup window is that menu.
        top().getView().findViewById(R.id.btnRight).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Every child of the menu's content view is cast to TextView, so the menu may hold
            // only label views.
            if (option.contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void theDiskTabListsTheTopFolderOpensAFolderAndShowsAFilesDetails() throws Exception {
        // Tab 4 is the disk tab, checked by its label before the click.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        assertEquals("云盘", ((TextView) tabs.getChildAt(4)).getText().toString());
        tabs.getChildAt(4).performClick();
        TestApp.idle();
        screen = main;
        // The container is found among the main activity's fragments; if several match, the last
        // one wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            host = fragment instanceof CloudDiskContainerFragment ? fragment : host;
        }
        waitForRows();
        assertEquals("云盘", title());
        // The seeded top folder: two folders and one file, in this order.
        assertEquals("[课件, 作业, readme.txt]", names().toString());

        tap("课件");
        assertEquals("课件", title());
        assertEquals("[lecture.mp4]", names().toString());
        // A plain click on a file starts CloudDetailsActivity without asking for a result and
        // passes the file as the parcelable cloudFile, here with resid r-lecture.
        CloudTests.rows(list()).get("lecture.mp4").performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("r-lecture", ((CloudDiskFile1) details.getParcelableExtra("cloudFile")).getResid());

        // Back leaves the subfolder, so the top folder shows again.
        main.onBackPressed();
        waitForRows();
        assertEquals("[课件, 作业, readme.txt]", names().toString());
    }

    @Test
    public void aFolderIsCreatedRenamedAndDeletedOnTheServerAndInTheList() throws Exception {
        openDisk(new Bundle());
        // The new-folder option starts CloudEditActivity for a result; after OK, settle waits
        // until the editor has finished before its result is fed back.
        addMenu("新建文件夹");
        Intent create = started();
        CloudEditActivity edit = Robolectric.buildActivity(CloudEditActivity.class, create).setup().get();
        ((EditText) edit.findViewById(R.id.etContent)).setText("笔记");
        edit.findViewById(R.id.btnOk).performClick();
        CloudTests.settle(edit::isFinishing);
        answer(create, edit);
        // The new folder is listed first, and the server files it under the user's root id.
        assertEquals("[笔记, 课件, 作业, readme.txt]", names().toString());
        assertEquals("root-p1001", serverEntry("笔记").getString("parent"));

        // Rename opens the same editor, and the renamed folder keeps its place at the head.
        swipeMenu("笔记", "重命名");
        Intent rename = started();
        edit = Robolectric.buildActivity(CloudEditActivity.class, rename).setup().get();
        ((EditText) edit.findViewById(R.id.etContent)).setText("读书笔记");
        edit.findViewById(R.id.btnOk).performClick();
        CloudTests.settle(edit::isFinishing);
        answer(rename, edit);
        assertEquals("[读书笔记, 课件, 作业, readme.txt]", names().toString());
        assertTrue(serverEntry("读书笔记") != null);

        swipeMenu("读书笔记", "删除");
        // Delete asks for confirmation; the row goes only after the positive button, so settle
        // waits for it to leave.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CloudTests.settle(() -> !names().contains("读书笔记"));
        assertEquals("[课件, 作业, readme.txt]", names().toString());
        assertEquals(null, serverEntry("读书笔记"));
    }

    @Test
    public void filesAreMovedThroughTheFolderPickerAndBatchEditDeletes() throws Exception {
        openDisk(new Bundle());
        // The move option opens the folder chooser, which fills its list in the background, so
        // settle waits for the target row.
        swipeMenu("readme.txt", "移动");
        Intent move = started();
        CloudChooseFolderActivity chooser = Robolectric.buildActivity(CloudChooseFolderActivity.class, move).setup().get();
        RecyclerView folders = (RecyclerView) chooser.findViewById(R.id.recycler_view);
        CloudTests.settle(() -> CloudTests.rows(folders).containsKey("作业"));
        CloudTests.rows(folders).get("作业").performClick();
        CloudTests.settle(chooser::isFinishing);
        answer(move, chooser);
        // The file leaves the top folder, and its server parent becomes the id of the folder
        // picked.
        assertEquals("[课件, 作业]", names().toString());
        assertEquals("f-homework", serverEntry("readme.txt").getString("parent"));

        tap("作业");
        addMenu("批量编辑");
        Intent batch = started();
        CloudBatchEditActivity editor = Robolectric.buildActivity(CloudBatchEditActivity.class, batch).setup().get();
        ListView choices = (ListView) editor.findViewById(R.id.lv_choice);
        // The moved file is the only entry in this folder, so index 0 checks it; btn_action2
        // deletes the checked entries.
        choices.setItemChecked(0, true);
        editor.findViewById(R.id.btn_action2).performClick();
        CloudTests.settle(editor::isFinishing);
        answer(batch, editor);
        // Both the list and the server lose the file.
        assertEquals("[]", names().toString());
        assertEquals(null, serverEntry("readme.txt"));
    }

    @Test
    public void pickModeReturnsTheCheckedFilesWithTheirEmailAttachmentsFromASubfolder() throws Exception {
        Bundle args = new Bundle();
        // With editMode 1 and comeFrom 1 the disk picks files: a file click checks it instead of
        // opening details.
        args.putInt("editMode", 1);
        args.putInt("comeFrom", 1);
        openDisk(args);
        tap("课件");
        CloudTests.rows(list()).get("lecture.mp4").performClick();
        TextView done = (TextView) top().getView().findViewById(R.id.btnRight);
        // The done button shows how many files are checked.
        assertEquals("完成(1)", done.getText().toString());
        done.performClick();

        // Done finishes the host screen itself and returns a bundle named data holding the checked
        // files twice: as disk files and as email attachments.
        assertTrue(screen.isFinishing());
        Bundle data = shadowOf(screen).getResultIntent().getBundleExtra("data");
        ArrayList<CloudDiskFile1> picked = data.getParcelableArrayList("selectedCloudList");
        assertEquals("lecture.mp4", picked.get(0).getName());
        ArrayList<EmailYunAtt> mail = data.getParcelableArrayList("emailYunAtt");
        assertEquals("lecture.mp4", mail.get(0).getAttachName());
        assertEquals("27", mail.get(0).getAttachSize());
        // The attachment's remote URL is the file's resid.
        assertEquals("r-lecture", mail.get(0).getRemoteURl());
    }
}
