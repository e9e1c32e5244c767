/*
 * Robolectric tests of the course-list screen for the account that setUp logs in, whose server
 * user id is 1001. Each test starts a local server, resets three singletons and logs in by posting
 * the passport form and passing the returned url to loginByUrl. It then calls open to host a
 * fragment class in FragmentHostActivity and waits for three rows. names reads row labels and tap
 * clicks a row by its label, and both need open to have set screen and list first. The tests cover
 * folder navigation and opening a course in the web viewer, home-mode flags and colours taken from
 * intent extras, and deletion as seen in the list, the local cache and the server's state.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Singletons;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.app.FragmentHostActivity;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.LoginCallback;
import com.elnoren.mobile.resource.db.ResourceDao;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.util.NetworkUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The course list of the logged-in teacher zhangsan (1001), as the stand-in server seeds it. */
@RunWith(RobolectricTestRunner.class)
public class ResCourseFragmentTest {

    /**
     * Started anew in each setUp and stopped in tearDown; tests read and edit its state JSON
     * directly to seed or check server data.
     */
    private StubServer server;
    /**
     * Both views are assigned only by open, so names, tap and title fail with a null reference if
     * called before it.
     */
    private FragmentHostActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // These resets run before the login, so the DAO and both managers the fragment uses are
        // reset before this test's login and screen use them.
        Singletons.reset(ResourceDao.class, "instance");
        Singletons.reset(ResourceManager2.class, "instance");
        Singletons.reset(ResourceActionManager.class, "instance");
        AccountService.AccountBinder accounts = TestApp.provideAccountService();
        // A one-element array, because the anonymous callback can only capture an effectively
        // final local; the callback flips it and idleUntil polls it.
        final boolean[] done = new boolean[1];
        accounts.addLoginCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(com.elnoren.mobile.unit.UnitInfo unit, com.elnoren.mobile.user.UserInfo user) {
                done[0] = true;
            }
        });
        // Multipart login form; the JSON reply's "url" field is what loginByUrl then follows.
        MultipartEntity form = new MultipartEntity();
        form.addPart("uname", new StringBody("13800000001", Charset.forName("UTF-8")));
        form.addPart("code", new StringBody("secret1", Charset.forName("UTF-8")));
        form.addPart("loginType", new StringBody("1", Charset.forName("UTF-8")));
        accounts.loginByUrl(null, new JSONObject(NetworkUtils.postMultipart(ApiUrls.getPassportLoginUrl(), form)).getString("url"), 0);
        // Blocks until the login callback has fired, so no test opens the list before the user is
        // logged in.
        TestApp.idleUntil(() -> done[0]);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
        // the login's rights turned this off for the process; the next test's fresh app has it on
        com.fanzhou.AppConfig.moneyEnabled = true;
    }

    /**
     * The caller's extras (mode, toolBar, colour) travel in the same intent. The wait succeeds
     * only once exactly three rows render, which matches the seeded top level of two courses and
     * one folder.
     */
    private ResCourseFragment open(Class<? extends ResCourseFragment> type, Intent args) throws Exception {
        Intent intent = args.setClass(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, type.getName());
        screen = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        list = (ListView) screen.findViewById(R.id.lv_course);
        TestApp.idleUntil(() -> names().size() == 3);
        return (ResCourseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Skips non-Resource items such as headers. For each resource it builds a fresh row from the
     * wrapped ResCourseAdapter at the position minus the header count: with one header, list item
     * 1 is adapter row 0. So the labels do not depend on which rows are laid out on screen.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Resource) {
                View row = ((ResCourseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
                        .getWrappedAdapter()).getView(i - list.getHeaderViewsCount(), null, list);
                names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return names;
    }

    /**
     * The one-second idle lets delayed main-looper work run before the click. The click position
     * adds the header count back: with one header, "高等数学" at label index 1 becomes list position
     * 2.
     */
    private void tap(String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int position = list.getHeaderViewsCount() + names().indexOf(name);
        list.performItemClick(null, position, position);
        TestApp.idle();
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void myCoursesBrowsesTheFolderTreeAndOpensACourse() throws Exception {
        // MODE_NORMAL shows the root "我的课程" list, with folders openable in place.
        open(ResCourseFragment.class, new Intent().putExtra("mode", ResCourseFragment.MODE_NORMAL));
        // pinned class first, then courses, folders last; the cache now holds the server's list
        assertEquals("[大学英语, 高等数学, 2024秋季学期]", names().toString());
        // Four cached rows against three shown: the cache also keeps 线性代数, which sits inside the
        // folder.
        assertEquals(4, ResourceDao.getInstance(screen).findByOwner("1001").size());

        // Opening a folder puts its name in the title and lists only its children; back restores
        // the root title and its three rows.
        tap("2024秋季学期");
        assertEquals("2024秋季学期", title());
        assertEquals("[线性代数]", names().toString());
        screen.onBackPressed();
        assertEquals("我的课程", title());
        assertEquals(3, names().size());

        // A course row does not open in place; it starts WebAppViewerActivity, and the tapped
        // course's id c301 appears in the page URL.
        tap("高等数学");
        Intent course = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), course.getComponent().getClassName());
        WebViewerParams params = course.getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl(), params.getUrl().endsWith("/page/teachercourse?courseid=c301"));
    }

    @Test
    public void homeModeTakesTheServersCreateCourseFlag() throws Exception {
        // Edited before open so the first load reads createcourse = 0, which the fragment then
        // exposes as createCourseFlag.
        server.state.getJSONObject("courseLists").getJSONObject("1001").put("createcourse", 0);
        ResCourseFragment home = open(HomeResCourseFragment.class, new Intent()
                .putExtra("toolBar", 2).putExtra("searchBarBackgroundColor", 0xFF3366CC));
        assertEquals(0, home.createCourseFlag);
        assertEquals(View.GONE, screen.findViewById(R.id.toolbar).getVisibility());
        // The first laid-out child carries the searchBarBackgroundColor extra as a plain
        // ColorDrawable.
        assertEquals(0xFF3366CC, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void deletingACourseDeletesItOnTheServerInTheCacheAndInTheList() throws Exception {
        open(ResCourseFragment.class, new Intent().putExtra("mode", ResCourseFragment.MODE_NORMAL));
        ResCourseAdapter adapter = (ResCourseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The label index works as a wrapped-adapter position here because names counts only
        // resource rows and the wrapped adapter has no headers; the delete button on that fresh
        // row starts a confirm dialog.
        adapter.getView(names().indexOf("高等数学"), null, list).findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes asynchronously, so the test waits for the row count to drop from three
        // to two.
        TestApp.idleUntil(() -> names().size() == 2);

        assertEquals("[大学英语, 2024秋季学期]", names().toString());
        assertEquals("已删除，您可在已删除课程中查看", ShadowToast.getTextOfLatestToast());
        // The cache key is owner, catalogue id 100000002 and course key c301; after deletion no
        // row matches it.
        assertNull(ResourceDao.getInstance(screen).findByKey("1001", "100000002", "c301"));
        // On the server, the owner's channelList holds three entries afterwards, and c301 heads
        // the endCourses list, matching the toast about deleted courses.
        JSONArray kept = server.state.getJSONObject("courseLists").getJSONObject("1001").getJSONArray("channelList");
        assertEquals(3, kept.length());
        assertEquals("c301", server.state.getJSONObject("endCourses").getJSONArray("1001").getJSONObject(0).getString("key"));
    }
}
