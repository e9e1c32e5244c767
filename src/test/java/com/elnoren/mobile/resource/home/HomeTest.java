/*
 * Robolectric tests of the home tab of MainTabActivity. Each test starts a server and logs in one
 * of its seeded accounts. openApp then waits until HomeFragment's child container holds a
 * fragment. That fragment depends on the account and the chosen unit: the unit's web page,
 * HomeResCourseFragment for the second account shown, or VrFragment after a unit switch. The tests
 * also cover the flower counters, the title layout at 320 px, switching the unit and keeping it
 * after a restart, invitation codes, the avatar's user center and the My courses tab.
 */
package com.elnoren.mobile.resource.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Singletons;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.HomeResCourseFragment;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.vr.VrFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private StubServer server;
    private AccountService.AccountBinder accounts;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        accounts = TestApp.provideAccountService();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    /**
     * The home fragment and its child both appear only after setup returns, so the wait checks
     * both before any test reads the home area.
     */
    private MainTabActivity openApp() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TestApp.idleUntil(() -> home(main) != null && home(main).getChildFragmentManager()
                .findFragmentById(R.id.fl_container) != null);
        return main;
    }

    /**
     * Returns null while no HomeFragment is attached yet, which openApp's wait relies on.
     */
    private static HomeFragment home(MainTabActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        return null;
    }

    private static Fragment homeArea(MainTabActivity main) {
        return home(main).getChildFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Reads tv_title in the main activity, a different id from tvTitle in FragmentHostActivity.
     */
    private static String title(MainTabActivity main) {
        return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void afterLoginTheHomeTabShowsTheUnitItsPageTheAvatarAndFlowers() throws Exception {
        TestApp.logIn(accounts, "13800000001", "secret1");
        MainTabActivity main = openApp();
        assertEquals("示范大学", title(main));
        WebAppViewerFragment page = (WebAppViewerFragment) homeArea(main);
        String address = shadowOf(page.getWebView()).getLastLoadedUrl();
        // The page loaded into the WebView is the server's unithome page for unit u1; fetching the
        // same address below confirms the server renders it for that unit.
        assertTrue(address.startsWith(server.base() + "/page/unithome?unit=u1"));
        String shown = com.fanzhou.util.NetworkUtils.fetchString(address);
        assertTrue(shown.contains("<h1>unithome</h1>") && shown.contains("<li>unit = u1</li>"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_avatar).getVisibility());

        View flowers = main.findViewById(R.id.flower_view);
        // Each poll advances the main looper two seconds so delayed flower loading can post its
        // children.
        TestApp.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            return ((android.view.ViewGroup) flowers).getChildCount() > 0;
        });
        assertEquals(View.VISIBLE, flowers.getVisibility());
        // Each child shows the flower name, a space and its count, as in "笔记 12".
        assertEquals("笔记 12", ((TextView) ((android.view.ViewGroup) flowers).getChildAt(0)).getText().toString());
        assertEquals(2, ((android.view.ViewGroup) flowers).getChildCount());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void onA320pxScreenTheTitleStaysClearOfTheFlowers() throws Exception {
        TestApp.logIn(accounts, "13800000001", "secret1");
        MainTabActivity main = openApp();
        com.elnoren.mobile.resource.flower.StatisUserDataView flowers =
                (com.elnoren.mobile.resource.flower.StatisUserDataView) main.findViewById(R.id.flower_view);
        // Two flowers are parsed with Gson and set together with the logged-in user's info;
        // requestLayout and idle then apply them before positions are read.
        java.util.List<com.elnoren.mobile.resource.flower.UserFlower> shown = new com.google.gson.Gson().fromJson(
                "[{\"name\":\"笔记\",\"count\":12},{\"name\":\"话题\",\"count\":3}]",
                new com.google.gson.reflect.TypeToken<java.util.List<com.elnoren.mobile.resource.flower.UserFlower>>() { }.getType());
        flowers.setData(new com.elnoren.mobile.resource.flower.UserFlowerData(shown),
                com.elnoren.mobile.login.LoginManager.getInstance(main).getUserInfo());
        flowers.requestLayout();
        TestApp.idle();
        int[] titleAt = new int[2];
        int[] flowersAt = new int[2];
        main.findViewById(R.id.tv_title).getLocationInWindow(titleAt);
        flowers.getLocationInWindow(flowersAt);
        assertEquals(320, main.getWindow().getDecorView().getWidth());
        // The title's left edge must not be left of the flowers' right edge; with flowers at x 0
        // and width 120, the title must start at 120 or later.
        assertTrue(titleAt[0] >= flowersAt[0] + flowers.getWidth());
    }

    @Test
    public void aTeacherGetsTheTeacherCourseListInstead() throws Exception {
        // This account gets the course list in the home area and no avatar.
        TestApp.logIn(accounts, "13800000004", "secret4");
        MainTabActivity main = openApp();
        assertTrue(homeArea(main) instanceof HomeResCourseFragment);
        assertEquals(View.GONE, main.findViewById(R.id.iv_avatar).getVisibility());
    }

    @Test
    public void switchingTheUnitChangesTitleAndPageAndSurvivesARestart() throws Exception {
        TestApp.logIn(accounts, "13800000001", "secret1");
        MainTabActivity main = openApp();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Clicking the title shows a popup whose list holds the two units; picking row 1 switches
        // to the second unit.
        main.findViewById(R.id.tv_title).performClick();
        TestApp.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView units = (ListView) popup.getContentView();
        assertEquals(2, units.getCount());
        shadowOf(units).performItemClick(1);
        TestApp.idle();

        assertEquals("虚拟校园", title(main));
        assertTrue(homeArea(main) instanceof VrFragment);

        // Resetting LoginManager means the restarted activity cannot reuse in-memory login state,
        // so the unit choice must have been stored to survive.
        Singletons.reset(com.elnoren.mobile.login.LoginManager.class, "instance");
        MainTabActivity restarted = openApp();
        assertEquals("虚拟校园", title(restarted));
    }

    @Test
    public void invitationCodeJoinsItsUnitAndABadOneShowsTheServersMessage() throws Exception {
        TestApp.logIn(accounts, "13800000001", "secret1");
        MainTabActivity main = openApp();
        // Request code 0; the tab's activity starts InvitationCodeActivity for a result.
        HomeFragment.startInvitationCode(main, 0);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(InvitationCodeActivity.class.getName(), started.getComponent().getClassName());

        InvitationCodeActivity invite = Robolectric.buildActivity(InvitationCodeActivity.class, started).setup().get();
        ((EditText) invite.findViewById(R.id.etContent)).setText("NOPE");
        invite.findViewById(R.id.btnOk).performClick();
        // A bad code keeps the screen open and shows the server's message as a toast.
        TestApp.idleUntil(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());

        ((EditText) invite.findViewById(R.id.etContent)).setText("JOIN2");
        invite.findViewById(R.id.btnOk).performClick();
        // A good code finishes the activity with RESULT_OK; after idling, the main title shows the
        // joined unit and the "inviteUnit" preferences hold its JSON with u2.
        TestApp.idleUntil(invite::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        TestApp.idle();
        assertEquals("第二中学", title(main));
        assertTrue(main.getSharedPreferences("inviteUnit", Context.MODE_PRIVATE).getString("json", "").contains("u2"));
    }

    @Test
    public void avatarOpensTheUserCenterWithTheOwnProfileAndAppSharing() throws Exception {
        TestApp.logIn(accounts, "13800000001", "secret1");
        MainTabActivity main = openApp();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The avatar opens FragmentHostActivity, which loads the user's name into tvTitle and the
        // unit name into tvContent.
        main.findViewById(R.id.iv_avatar).performClick();
        Intent center = shadowOf(main).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.app.FragmentHostActivity.class.getName(), center.getComponent().getClassName());

        Activity host = Robolectric.buildActivity(com.elnoren.mobile.app.FragmentHostActivity.class, center).setup().get();
        TextView name = (TextView) host.findViewById(R.id.tvTitle);
        TestApp.idleUntil(() -> "张三".equals(name.getText().toString()));
        assertEquals("张三", name.getText().toString());
        assertEquals("示范大学", ((TextView) host.findViewById(R.id.tvContent)).getText().toString());

        // Sharing opens a popup window rather than another activity.
        host.findViewById(R.id.btnShare).performClick();
        TestApp.idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theMyCoursesTabListsTheUsersCourses() throws Exception {
        TestApp.logIn(accounts, "13800000001", "secret1");
        MainTabActivity main = openApp();
        android.view.ViewGroup bar = (android.view.ViewGroup) main.findViewById(R.id.main_tab_bar);
        // Child 1 of the tab bar is the My courses tab.
        bar.getChildAt(1).performClick();
        TestApp.idle();
        final ListView courses = (ListView) main.findViewById(R.id.lv_course);
        // the list's rows: the courses, between the search bar and the footers
        TestApp.idleUntil(() -> courses.getAdapter() != null
                && courses.getAdapter().getCount() - courses.getHeaderViewsCount() - courses.getFooterViewsCount() == 3);
        assertEquals(3, courses.getAdapter().getCount() - courses.getHeaderViewsCount() - courses.getFooterViewsCount());
        // The course list replaces the home area: the list is shown and fl_container is not.
        assertTrue(courses.isShown());
        assertTrue(!main.findViewById(R.id.fl_container).isShown());
    }
}
