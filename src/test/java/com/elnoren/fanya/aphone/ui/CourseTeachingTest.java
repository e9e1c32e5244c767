/*
 * UI tests that drive the course screens with Robolectric against a StubServer, logged in as
 * either a teacher or a student account. A test builds an activity, waits through
 * TestApp.idleUntil for a list to fill, and reads row texts with texts(). It then clicks, drags or
 * searches, and checks the next started intent, the static CurrentSelection course and class, or
 * the server's state JSON. logIn starts the server and clears CurrentSelection, and tearDown stops
 * that server. The helpers row, pick and drag wrap scrolling to a row, working the mission picker,
 * and sending a touch gesture.
 */
package com.elnoren.fanya.aphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.course.ClazzDetailFragment;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.course.FolderChildListActivity;
import com.elnoren.fanya.aphone.ui.course.ResourceDataSearchActivity;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeEditorActivity;
import com.elnoren.fanya.aphone.ui.courselist.MyClassFragment;
import com.elnoren.fanya.aphone.ui.courselist.TeacherClassActivity;
import com.elnoren.fanya.aphone.ui.courselist.TeacherClassFragment;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentSelection;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.app.FragmentHostActivity;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.editor.ui.MissionEditorActivity;
import com.elnoren.mobile.fanya.ui.CourseManageActivity;
import com.elnoren.mobile.fanya.ui.CourseMissionActivity;
import com.elnoren.mobile.fanya.ui.FanYaWebAppActivity;
import com.elnoren.mobile.fanya.ui.PersonalMissionLibrary;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The course teaching screens against the stand-in server's seeded courses (teacher zhangsan, student zhaoliu). */
@RunWith(RobolectricTestRunner.class)
public class CourseTeachingTest {

    /**
     * Set by logIn and stopped in tearDown. Tests read its base() address to build expected URLs,
     * and its state JSON to see what the screens sent.
     */
    private StubServer server;

    private void logIn(String phone, String password) throws Exception {
        server = TestApp.startServer();
        // CurrentSelection is static, so a course or class left by an earlier test would otherwise
        // reach screens that read it.
        CurrentSelection.course = null;
        CurrentSelection.clazz = null;
        TestApp.logIn(TestApp.provideAccountService(), phone, password);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    /**
     * Reads one TextView per attached child, in on-screen order, so rows scrolled out of view are
     * not included. An id of 0 means the child itself is the TextView. A child without the view
     * gives "-", which is how rows without that field show in the expected lists, e.g. "[-, 3/5,
     * 4/5, 2/2]".
     */
    private static List<String> texts(android.view.ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The cast needs the found view, or the child itself, to be a TextView.
            TextView text = (TextView) (id == 0 ? child : child.findViewById(id));
            texts.add(text == null ? "-" : text.getText().toString());
        }
        return texts;
    }

    /**
     * Waits until the activity has recorded a started intent, then removes it from the queue, so a
     * later call returns the intent started after it.
     */
    private static Intent next(Activity activity) throws Exception {
        TestApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void teacherSeesCoursesWithClassesAndAClassOpensItsCourse() throws Exception {
        logIn("13800000001", "secret1");
        TeacherClassActivity screen = Robolectric.buildActivity(TeacherClassActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lv_class);
        // Five rows: two courses as group rows, each followed by its classes. Position 2 is
        // therefore the second class of the first course.
        TestApp.idleUntil(() -> list.getChildCount() == 5);
        List<String> names = texts(list, R.id.tv_name);
        assertEquals("[高等数学, 数学一班, 数学二班, 大学物理, 物理一班]", names.toString());

        // A class click sets CurrentSelection.clazz and course before it starts the knowledge
        // screen. The course arrives already holding its six chapter entries.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent opened = next(screen);
        assertEquals(CourseKnowledgeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("k2", CurrentSelection.clazz.id);
        assertEquals("c1", CurrentSelection.clazz.course.id);
        // Six counts chapters and their sections together, the same six rows
        // teacherCourseKnowledgeShowsTheChapters lists for c1.
        assertEquals(6, CurrentSelection.course.chapterList.size());
    }

    @Test
    public void inTheTeacherFragmentAClassOpensItsKnowledgeScreen() throws Exception {
        logIn("13800000001", "secret1");
        // FragmentHostActivity hosts the fragment named by EXTRA_FRAGMENT. Inside the fragment,
        // the same class click opens TeacherCourseKnowledgeActivity rather than
        // CourseKnowledgeActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, TeacherClassFragment.class.getName());
        FragmentHostActivity screen = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lv_class);
        TestApp.idleUntil(() -> list.getChildCount() == 5);

        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent opened = next(screen);
        assertEquals(TeacherCourseKnowledgeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("k2", CurrentSelection.clazz.id);
    }

    @Test
    public void studentSeesClassesAndAClassOpensItsDetail() throws Exception {
        logIn("13800000004", "secret4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, MyClassFragment.class.getName());
        FragmentHostActivity screen = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        final GridView grid = (GridView) screen.findViewById(R.id.gv_course);
        // The student grid has one cell per class, with the class name and course name in separate
        // views.
        TestApp.idleUntil(() -> grid.getChildCount() == 2);
        assertEquals("[数学一班, 物理一班]", texts(grid, R.id.tv_class).toString());
        assertEquals("[高等数学, 大学物理]", texts(grid, R.id.tv_course).toString());

        // The click opens ClazzDetailFragment in a new FragmentHostActivity and also sends the
        // choice to the server.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent opened = next(screen);
        assertEquals(ClazzDetailFragment.class.getName(), opened.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        // The state path is fanya, then selected, then the user key p1004, then the course id; its
        // value is the chosen class id.
        assertEquals("k3", server.state.getJSONObject("fanya").getJSONObject("selected").getJSONObject("p1004").getString("c2"));
        assertEquals("c2", CurrentSelection.clazz.course.id);
    }

    @Test
    public void aClassTappedBeforeTheScreenIsRecreatedStillOpens() throws Exception {
        logIn("13800000004", "secret4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, MyClassFragment.class.getName());
        org.robolectric.android.controller.ActivityController<FragmentHostActivity> controller =
                Robolectric.buildActivity(FragmentHostActivity.class, intent).setup();
        final GridView grid = (GridView) controller.get().findViewById(R.id.gv_course);
        TestApp.idleUntil(() -> grid.getChildCount() == 2);

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The old instance is kept because the tap recorded its intent there. controller.recreate
        // then replaces the activity, and the intent must still be found on the old one.
        FragmentHostActivity screen = controller.get();
        controller.recreate();
        assertEquals(ClazzDetailFragment.class.getName(), next(screen).getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
    }

    @Test
    public void teacherCourseKnowledgeShowsTheChapters() throws Exception {
        logIn("13800000001", "secret1");
        // Only id and name are filled in. The screen loads the chapters from the server by id and
        // shows the name as its title.
        Course course = new Course();
        course.id = "c1";
        course.name = "高等数学";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherCourseKnowledgeActivity.class)
                .putExtra("course", (android.os.Parcelable) course);
        TeacherCourseKnowledgeActivity screen = Robolectric.buildActivity(TeacherCourseKnowledgeActivity.class, intent)
                .setup().get();
        final AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.lv_chapter);
        TestApp.idleUntil(() -> list.getChildCount() == 6);
        assertEquals("高等数学", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        // The labels carry the nested numbering: chapters 1 to 3, with sections under the first
        // two, six rows in total.
        assertEquals("[1, 1.1, 1.2, 2, 2.1, 3]", texts(list, R.id.tv_label).toString());
        assertEquals("[函数与极限, 函数, 极限, 导数, 求导法则, 积分]", texts(list, R.id.tv_name).toString());
    }

    @Test
    public void draggedChapterOrderIsSavedOnTheServer() throws Exception {
        logIn("13800000001", "secret1");
        // The intent carries only sortMode, so the course the editor sorts is put into
        // CurrentSelection before the screen starts.
        CurrentSelection.course = CourseApi.getCourse(RuntimeEnvironment.getApplication(), "c1", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherCourseKnowledgeEditorActivity.class)
                .putExtra("sortMode", 1);
        TeacherCourseKnowledgeEditorActivity screen = Robolectric.buildActivity(TeacherCourseKnowledgeEditorActivity.class,
                intent).setup().visible().get();
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.lv_chapter);
        TestApp.idle();
        // In this sort mode only the three top-level chapters are listed.
        assertEquals("[函数与极限, 导数, 积分]", texts(list, R.id.tv_name).toString());
        View done = screen.findViewById(R.id.btnRight);
        // The done button stays hidden until the order has changed.
        assertEquals(View.GONE, done.getVisibility());

        drag(list, 2, 0);
        // Dragging row 2 onto row 0 moves the last chapter to the front and shifts the other two
        // down by one.
        assertEquals("[积分, 函数与极限, 导数]", texts(list, R.id.tv_name).toString());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // Saving finishes the activity with RESULT_OK once the server call completes.
        TestApp.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        List<String> saved = new ArrayList<>();
        for (Knowledge knowledge : CourseApi.getCourse(RuntimeEnvironment.getApplication(), "c1", null).chapterList) {
            saved.add(knowledge.label + " " + knowledge.name);
        }
        // Fetched again from the server, the chapters are renumbered 1 to 3 in the new order. Each
        // chapter's sections move with it and take its new number, e.g. section 1.1 becomes 2.1.
        assertEquals("[1 积分, 2 函数与极限, 2.1 函数, 2.2 极限, 3 导数, 3.1 求导法则]", saved.toString());
    }

    /** The resources the list holds, without its search header and load-more footer. */
    private static int items(RecyclerView list) {
        return ((SwipeMenuRecyclerView) list).getOriginAdapter().getItemCount();
    }

    @Test
    public void courseResourcesPageBy20OpenAFolderAndSearchInIt() throws Exception {
        logIn("13800000004", "secret4");
        // The first class the server returns for 1004 becomes the current class that
        // StudentCourseActivity opens on.
        CurrentSelection.clazz = CourseApi.getClazzes(RuntimeEnvironment.getApplication(), "1004", null).get(0);
        StudentCourseActivity screen = Robolectric.buildActivity(StudentCourseActivity.class).setup().visible().get();
        screen.findViewById(R.id.tv_tab_data).performClick();
        // The resource list exists only after the data tab is clicked, so the wait checks for the
        // view before counting. 20 items is the first page.
        TestApp.idleUntil(() -> screen.findViewById(R.id.resourceList) != null
                && items((RecyclerView) screen.findViewById(R.id.resourceList)) == 20);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.resourceList);
        // Waits for more than three laid-out rows so the first three can be read. Row 0 is the
        // folder that is opened further down.
        TestApp.idleUntil(() -> list.getChildCount() > 3);
        assertEquals("[习题, 讲义 1, 讲义 2]", texts(list, R.id.nameTv).subList(0, 3).toString());

        // Scrolling to position 20 reaches the load-more footer, which asks for the next page. The
        // scroll is sent again after two seconds of looper time have let the first animation run.
        list.smoothScrollToPosition(20);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        list.smoothScrollToPosition(20);
        // The second page adds five more resources, 20 + 5 = 25.
        TestApp.idleUntil(() -> items(list) == 25);
        assertEquals(25, items(list));

        // Back at the top, child 1 is a handout whose click opens a web page. Child 0 is the
        // folder, whose click opens the folder list with its rootId and title.
        list.scrollToPosition(0);
        TestApp.idle();
        list.getChildAt(1).findViewById(R.id.clickLayout).performClick();
        WebViewerParams page = next(screen).getParcelableExtra("webViewerParams");
        assertEquals("讲义 1", page.getTitle());
        // Expected URLs are built on server.base(), so they follow the address of the server this
        // test started.
        assertEquals(server.base() + "/page/handout?n=1", page.getUrl());
        list.getChildAt(0).findViewById(R.id.clickLayout).performClick();
        Intent folder = next(screen);
        assertEquals("501", folder.getStringExtra("rootId"));
        assertEquals("习题", folder.getStringExtra("title"));

        // The intent the course screen sent is reused to start the folder screen, so it gets the
        // same rootId and title.
        FolderChildListActivity folderScreen = Robolectric.buildActivity(FolderChildListActivity.class, folder).setup().get();
        final RecyclerView folderList = (RecyclerView) folderScreen.findViewById(R.id.resourceList);
        // Two resources plus one row without a name make three children.
        TestApp.idleUntil(() -> items(folderList) == 2 && folderList.getChildCount() == 3);
        assertEquals("[习题 1, 习题 2, -]", texts(folderList, R.id.nameTv).toString());
        // btnRight adds the search field as a fourth child.
        folderScreen.findViewById(R.id.btnRight).performClick();
        TestApp.idleUntil(() -> folderList.getChildCount() == 4);
        android.widget.EditText key = (android.widget.EditText) folderScreen.findViewById(R.id.et_keyword);
        key.setText("2");
        // IME_ACTION_SEARCH runs the search within the folder. The one match sits between two rows
        // without a name, so the rows read "-", then the match, then "-".
        key.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        TestApp.idleUntil(() -> items(folderList) == 1 && folderList.getChildCount() == 3);
        assertEquals("[-, 习题 2, -]", texts(folderList, R.id.nameTv).toString());
    }

    @Test
    public void resourceSearchFindsTheCourseResourcesByKeyword() throws Exception {
        logIn("13800000004", "secret4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceDataSearchActivity.class)
                .putExtra("courseId", "c1");
        ResourceDataSearchActivity screen = Robolectric.buildActivity(ResourceDataSearchActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.resourceList);
        ((TextView) screen.findViewById(R.id.etSearch)).setText("讲义 2");
        screen.findViewById(R.id.btnSearch).performClick();
        // The keyword matches names that contain it: handout 2 and 20 to 24 make six items, and a
        // seventh child without a name reads "-".
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() == 7);
        assertEquals("[讲义 2, 讲义 20, 讲义 21, 讲义 22, 讲义 23, 讲义 24, -]", texts(list, R.id.nameTv).toString());

        ((TextView) screen.findViewById(R.id.etSearch)).setText("物理");
        screen.findViewById(R.id.btnSearch).performClick();
        // A keyword with no match empties the adapter, and the noDataTv message then becomes
        // visible.
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        TextView empty = (TextView) screen.findViewById(R.id.noDataTv);
        TestApp.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无搜索结果", empty.getText().toString());
    }

    @Test
    public void studyStatisticsListRowsAndOpenTheirPages() throws Exception {
        logIn("13800000004", "secret4");
        CurrentSelection.clazz = CourseApi.getClazzes(RuntimeEnvironment.getApplication(), "1004", null).get(0);
        StudentCourseActivity screen = Robolectric.buildActivity(StudentCourseActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.studyList);
        // Four rows: a first row without category text, then one row per statistic.
        TestApp.idleUntil(() -> list.getChildCount() == 4);
        assertEquals("高等数学 - 数学一班", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("[-, 任务点, 章节测验, 签到]", texts(list, R.id.categoryTv).toString());
        // Each statistic shows done over total and the matching percentage, e.g. 3/5 as 60% and
        // 2/2 as 100%.
        assertEquals("[-, 3/5, 4/5, 2/2]", texts(list, R.id.ratioTv).toString());
        assertEquals("[-, 60%, 80%, 100%]", texts(list, R.id.percentTv).toString());

        // Row 2's record layout opens the chapter-test page for class k1.
        list.getChildAt(2).findViewById(R.id.recordLayout).performClick();
        WebViewerParams page = next(screen).getParcelableExtra("webViewerParams");
        assertEquals("章节测验", page.getTitle());
        assertEquals(server.base() + "/page/chaptertests?clazzid=k1", page.getUrl());
        list.getChildAt(3).findViewById(R.id.recordLayout).performClick();
        // The sign-in row's record click starts no activity.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // The first row's chat layout opens a course page whose URL carries both the course and
        // class ids.
        list.getChildAt(0).findViewById(R.id.chatLayout).performClick();
        page = next(screen).getParcelableExtra("webViewerParams");
        assertEquals(server.base() + "/page/studentcourse?courseid=c1&classid=k1", page.getUrl());
    }

    @Test
    public void courseMissionsListAndThePickerOpensEachKindsPage() throws Exception {
        logIn("13800000001", "secret1");
        Course course = new Course();
        course.id = "c1";
        course.name = "高等数学";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseMissionActivity.class)
                .putExtra("course", (android.os.Parcelable) course);
        CourseMissionActivity screen = Robolectric.buildActivity(CourseMissionActivity.class, intent).setup().get();
        final AdapterView<?> missions = (AdapterView<?>) screen.findViewById(R.id.lv_mission);
        // The server returns one mission, shown as a plain TextView row.
        TestApp.idleUntil(() -> missions.getChildCount() == 1);
        assertEquals("第一章作业", ((TextView) missions.getChildAt(0)).getText().toString());

        // pick returns the kind, the path after server.base() and the activity class. Sign-in
        // opens in WebAppCommonViewer and chapters in FanYaWebAppActivity, and both URLs carry an
        // empty clazzid.
        assertEquals(Arrays.asList("签到", "/page/signin?courseid=c1&clazzid=&puid=p1001&from=0", WebAppCommonViewer.class.getName()),
                pick(screen, "签到"));
        assertEquals(Arrays.asList("章节", "/page/knowledge?courseid=c1&clazzid=&puid=p1001&from=0", FanYaWebAppActivity.class.getName()),
                pick(screen, "章节"));
        // The mission kind starts an intent without webViewerParams. pick then returns null and
        // leaves that intent queued for next() to read.
        pick(screen, "任务");
        Intent editor = next(screen);
        assertEquals(MissionEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("c1", editor.getStringExtra("courseId"));

        // The picker is opened once more for its personal library entry, which starts
        // PersonalMissionLibrary with the course.
        screen.findViewById(R.id.mission_add).performClick();
        TestApp.idle();
        screen.findViewById(R.id.tv_personal_library).performClick();
        Intent library = next(screen);
        assertEquals(PersonalMissionLibrary.class.getName(), library.getComponent().getClassName());
        assertEquals("c1", ((Course) library.getParcelableExtra("course")).id);
        TestApp.idle();
        // After that choice the picker grid is no longer in the view tree.
        assertEquals(null, screen.findViewById(R.id.gv_attachment));
    }

    @Test
    public void aRecreatedMissionScreenShowsOneMissionList() throws Exception {
        logIn("13800000001", "secret1");
        Course course = new Course();
        course.id = "c1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseMissionActivity.class)
                .putExtra("course", (android.os.Parcelable) course);
        // recreate right after setup: the new screen must hold a single child in flMission.
        CourseMissionActivity screen = Robolectric.buildActivity(CourseMissionActivity.class, intent).setup().recreate().get();
        TestApp.idle();
        assertEquals(1, ((android.view.ViewGroup) screen.findViewById(R.id.flMission)).getChildCount());
    }

    @Test
    public void courseManagementRowsReportClicksAndTheNumberingSwitch() throws Exception {
        logIn("13800000001", "secret1");
        Course course = CourseApi.getCourse(RuntimeEnvironment.getApplication(), "c1", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseManageActivity.class)
                .putExtra("course", (android.os.Parcelable) course);
        CourseManageActivity screen = Robolectric.buildActivity(CourseManageActivity.class, intent).setup().visible().get();
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.rv_manage);
        // Waits for nine adapter items. The extra idle lets the rows lay out before row() scrolls
        // to them.
        TestApp.idleUntil(() -> rows.getAdapter().getItemCount() == 9);
        TestApp.idle();
        assertEquals("高等数学", row(rows, 0, R.id.tv_name).getText().toString());
        assertEquals("函数、极限与导数。", row(rows, 1, R.id.tv_introduction_content).getText().toString());
        // Rows 3 and 6 are member rows that show a name and a role. Row 5 holds the add-teacher
        // action.
        assertEquals("张三 教师", row(rows, 3, R.id.tv_name).getText() + " " + row(rows, 3, R.id.tv_role).getText());
        assertEquals("赵六 助教", row(rows, 6, R.id.tv_name).getText() + " " + row(rows, 6, R.id.tv_role).getText());

        row(rows, 5, R.id.tv_add_teacher).performClick();
        WebViewerParams page = next(screen).getParcelableExtra("webViewerParams");
        // The add-teacher page URL carries the course id and role=3.
        assertEquals(server.base() + "/page/addteacher?courseid=c1&role=3", page.getUrl());

        // Row 7 holds the numbering switch, checked for the course as the server sent it. Clicking
        // it must make the server store "Dot" as the first course's bulletformat.
        android.widget.CompoundButton numbering = (android.widget.CompoundButton) row(rows, 7, R.id.switch_button);
        assertTrue(numbering.isChecked());
        numbering.performClick();
        TestApp.idleUntil(() -> "Dot".equals(server.state.getJSONObject("fanya").getJSONArray("courses")
                .getJSONObject(0).getString("bulletformat")));
        assertEquals("Dot", server.state.getJSONObject("fanya").getJSONArray("courses").getJSONObject(0).getString("bulletformat"));
    }

    /** The view of the row at the position, scrolled into sight. */
    private static TextView row(RecyclerView rows, int position, int id) {
        // RecyclerView binds only rows near the visible area. Scrolling first makes
        // findViewHolderForAdapterPosition return a holder rather than null.
        rows.scrollToPosition(position);
        TestApp.idle();
        return (TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Opens the picker, taps the kind, and gives the kind, the page's address and the screen it opened in. */
    private List<String> pick(Activity screen, String kind) throws Exception {
        // The picker is opened afresh on each call. Its grid children are TextViews themselves,
        // hence the id 0 passed to texts.
        screen.findViewById(R.id.mission_add).performClick();
        TestApp.idle();
        GridView grid = (GridView) screen.findViewById(R.id.gv_attachment);
        int position = texts(grid, 0).indexOf(kind);
        grid.performItemClick(grid.getChildAt(position), position, position);
        TestApp.idle();
        // peek rather than get, so an intent without webViewerParams stays queued for the caller's
        // next().
        Intent opened = shadowOf(screen).peekNextStartedActivity();
        if (opened == null || !opened.hasExtra("webViewerParams")) {
            return null;
        }
        // Removes the web page intent so that a later next() does not return it.
        shadowOf(screen).getNextStartedActivity();
        WebViewerParams page = opened.getParcelableExtra("webViewerParams");
        // Strips server.base() so the expected paths do not depend on the server's address.
        return Arrays.asList(kind, page.getUrl().substring(server.base().length()), opened.getComponent().getClassName());
    }

    /** Presses the row at from, and lifts the finger over the row at to. */
    private static void drag(AdapterView<?> list, int from, int to) {
        // All three events share one down time, as events of one gesture do, with event times 0,
        // 50 and 100 ms after it.
        long now = SystemClock.uptimeMillis();
        View source = list.getChildAt(from);
        View target = list.getChildAt(to);
        // x = 10 and 5 pixels below each row's top put the press inside the source row and the
        // release inside the target row. This needs the rows to be laid out already.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, source.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, target.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, target.getTop() + 5, 0));
        TestApp.idle();
    }
}
