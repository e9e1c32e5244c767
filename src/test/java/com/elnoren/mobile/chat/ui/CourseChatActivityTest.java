package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.event.LessonOpenEvent;
import com.elnoren.mobile.chat.util.UnfinishedBannerCache;
import com.elnoren.mobile.common.ChatExtraKeys;
import com.elnoren.mobile.fanya.ui.ProjectorFragment;
import com.elnoren.mobile.fanya.ui.SlideFragment;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.common.JsonHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.greenrobot.eventbus.EventBus;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The course chat of 高等数学's class k1 (chat g-k1, taught by 张三 1001, 赵六 1004 a student),
 * started as the system starts it, with the course's chat info.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChatActivityTest {

    private StubServer server;
    private AccountService.AccountBinder accounts;
    private final List<ActivityController<CourseChatActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        accounts = TestApp.provideAccountService();
        UnfinishedBannerCache.closedChatIds.clear();
        CourseChatActivity.skippedLessonIds.clear();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<CourseChatActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        TestApp.stopServer(server);
    }

    /** Logs the seed user in, and waits until the app has that user. */
    private void logIn(String phone, String password, final String uid) throws Exception {
        TestApp.logIn(accounts, phone, password);
        TestApp.idleUntil(() -> uid.equals(ApiUrls.getUid(RuntimeEnvironment.getApplication())));
    }

    private CourseChatActivity open(String chatId, String courseId, String classId, boolean teacher) {
        ChatCourseInfo course = new ChatCourseInfo();
        course.setChatid(chatId);
        course.setCourseid(courseId);
        course.setClassid(classId);
        course.setCoursename("高等数学");
        course.setIsTeacher(teacher);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseChatActivity.class);
        intent.putExtra(ChatExtraKeys.EXTRA_CHAT_TYPE, ChatExtraKeys.CHAT_TYPE_GROUP_COURSE);
        intent.putExtra("imGroupName", chatId);
        intent.putExtra("chatCourseInfo", course);
        ActivityController<CourseChatActivity> controller = Robolectric.buildActivity(CourseChatActivity.class, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static Fragment lessonScreen(CourseChatActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.ppt_container);
    }

    @Test
    public void courseChatShowsTheCourseJoinsItsGroupAndLearnsTheUserTeachesIt() throws Exception {
        logIn("13800000001", "secret1", "1001");
        final CourseChatActivity screen = open("g-k1", "c1", "k1", false);
        assertEquals("高等数学", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        TestApp.idleUntil(() -> screen.isTeacherRole()
                && EMClient.getInstance().groupManager().getGroup("g-k1") != null);
        assertTrue(screen.isTeacherRole());
        assertTrue(EMClient.getInstance().groupManager().getGroup("g-k1").getMembers().contains("1001"));
        JSONObject ext = new JSONObject(screen.conversation.getExtField());
        assertEquals(11, ext.getInt("type"));
        assertEquals("高等数学", ext.getString("title"));
        assertEquals("k1", ext.getJSONObject("chatCourseInfo").getString("classid"));
    }

    @Test
    public void bannerCountsUnviewedActivitiesOpensOneAndStaysClosed() throws Exception {
        logIn("13800000004", "secret4", "1004");
        final CourseChatActivity screen = open("g-k1", "c1", "k1", false);
        final View banner = screen.findViewById(R.id.vg_notice);
        TestApp.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("您近期有1个未查看活动，点击查看", ((TextView) screen.findViewById(R.id.tv_notice)).getText().toString());
        banner.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), page.getComponent().getClassName());
        WebViewerParams params = page.getParcelableExtra("webViewerParams");
        assertEquals(server.base() + "/page/activity?id=a1", params.getUrl());
        assertEquals(View.GONE, banner.getVisibility());

        final CourseChatActivity again = open("g-k1", "c1", "k1", false);
        final View againBanner = again.findViewById(R.id.vg_notice);
        TestApp.idleUntil(() -> againBanner.getVisibility() == View.VISIBLE);
        again.findViewById(R.id.btn_notice_close).performClick();
        assertEquals(View.GONE, againBanner.getVisibility());

        CourseChatActivity third = open("g-k1", "c1", "k1", false);
        TestApp.idleUntil(() -> lessonScreen(third) != null);
        assertEquals(View.GONE, third.findViewById(R.id.vg_notice).getVisibility());
    }

    @Test
    public void openLessonShowsProjectorToTheTeacherAndSlidesToAStudentAlsoOnTheOpenEvent() throws Exception {
        logIn("13800000001", "secret1", "1001");
        final CourseChatActivity teacher = open("g-k1", "c1", "k1", true);
        TestApp.idleUntil(() -> lessonScreen(teacher) != null);
        assertTrue(lessonScreen(teacher) instanceof ProjectorFragment);

        logIn("13800000004", "secret4", "1004");
        final CourseChatActivity student = open("g-k1", "c1", "k1", false);
        TestApp.idleUntil(() -> lessonScreen(student) != null);
        assertTrue(lessonScreen(student) instanceof SlideFragment);
        assertTrue(((TextView) lessonScreen(student).getView()).getText().toString().contains("k1"));

        // class k3 has no lesson open when its chat opens; its teacher then opens lesson 502
        final CourseChatActivity later = open("g-k3", "c2", "k3", false);
        TestApp.idleUntil(() -> !later.getSupportLoaderManager().hasRunningLoaders());
        assertEquals(null, lessonScreen(later));
        synchronized (server.state) {
            server.state.getJSONObject("courseChats").getJSONObject("g-k3").put("lesson", new JSONObject()
                    .put("id", 9002).put("uid", "1001").put("isbegins", 1).put("bsid", 502).put("sxs", 0)
                    .put("clazzid", "k3").put("synLive", 1).put("liveData", server.state.getJSONObject("lives")
                            .getJSONObject("s1005d").toString().replace("{server}", server.base())));
        }
        EventBus.getDefault().post(new LessonOpenEvent(JsonHelper.getInstance().fromJson(
                "{\"aid\":502,\"url\":\"" + server.base() + "/page/lesson?id=502\"}", AttChatCourse.class)));
        TestApp.idleUntil(() -> lessonScreen(later) != null);
        assertTrue(lessonScreen(later) instanceof SlideFragment);
        assertTrue(((TextView) lessonScreen(later).getView()).getText().toString().contains("k3"));
        // the lesson is live too: its small window sits at the chat's right
        View live = later.findViewById(R.id.live_window);
        assertEquals(View.VISIBLE, live.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) live.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
    }

    @Test
    public void backOnTheProjectorOfALiveLessonOffersTheWaysToEndIt() throws Exception {
        synchronized (server.state) {
            server.state.getJSONObject("courseChats").getJSONObject("g-k1").getJSONObject("lesson").put("uid", "1005")
                    .put("synLive", 1).put("liveData", server.state.getJSONObject("lives")
                            .getJSONObject("s1005d").toString().replace("{server}", server.base()));
        }
        logIn("13800000005", "secret5", "1005");
        final CourseChatActivity teacher = open("g-k1", "c1", "k1", true);
        TestApp.idleUntil(() -> lessonScreen(teacher) != null);
        teacher.onBackPressed();
        android.app.AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(options != null && options.isShowing());
        assertEquals("结束并通知班级", options.getListView().getAdapter().getItem(0));
        options.getListView().performItemClick(null, 0, 0);
        TestApp.idleUntil(() -> lessonScreen(teacher) == null);
        assertEquals(View.GONE, teacher.findViewById(R.id.live_window).getVisibility());
    }

    @Test
    public void studentLeavingAndEnteringTheLessonShowsTipRowsToTheTeacher() throws Exception {
        // the teacher's device holds the course's conversation
        EMClient.getInstance().login("1001", "", null);
        EMClient.getInstance().groupManager().joinGroup("g-k1");

        logIn("13800000004", "secret4", "1004");
        final CourseChatActivity student = open("g-k1", "c1", "k1", false);
        TestApp.idleUntil(() -> lessonScreen(student) != null);
        ActivityController<CourseChatActivity> controller = controllers.remove(0);
        controller.pause().stop(); // the app goes to the back: the student leaves
        controller.restart().resume(); // and comes back
        controller.pause().stop().destroy();

        logIn("13800000001", "secret1", "1001");
        final CourseChatActivity teacher = open("g-k1", "c1", "k1", true);
        TestApp.idleUntil(() -> ChattingActivityTest.rowTexts(teacher).toString().split("课堂").length > 3);
        String rows = ChattingActivityTest.rowTexts(teacher).toString();
        int left = rows.indexOf("赵六 离开了课堂");
        int entered = rows.indexOf("赵六 进入了课堂");
        assertTrue(rows, left >= 0 && entered > left && rows.indexOf("赵六 离开了课堂", entered) > entered);
    }

    @Test
    public void emptyCourseConversationIsSeededWithTheCourseAttachments() throws Exception {
        logIn("13800000004", "secret4", "1004");
        final CourseChatActivity screen = open("g-k1", "c1", "k1", false);
        TestApp.idleUntil(() -> screen.adapter.getCount() == 2);
        assertEquals(2, screen.conversation.getAllMessages().size());
        EMMessage first = screen.conversation.getAllMessages().get(0);
        assertEquals(CourseChatActivity.COURSE_USER_ID, first.getFrom());
        assertTrue(first.getStringAttribute("attachment", "").contains("第一章课件"));
        List<String> rows = ChattingActivityTest.rowTexts(screen);
        assertTrue(rows.toString(), rows.get(1).contains("第一章作业"));
    }
}
