/*
 * Robolectric tests of the login page as a fresh app reaches it: MainTabActivity, with nobody
 * logged in, starts LoginActivity, and each test then types into that page and taps its views. A
 * StubServer answers the page's requests, and its state JSON shows what it did, such as the codes
 * it sent. Outcomes are read from toasts, started intents, LoginManager and the default shared
 * preferences. setUp binds the account service before any page exists, and tearDown drains
 * background work before stopping the server.
 */
package com.elnoren.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;
    /**
     * Set only by openLoginFromStart. type, tap, waitForNextScreen and openedUrl all act on it, so
     * every test opens the page first.
     */
    private LoginActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.provideAccountService();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    /** The app starts with nobody logged in and brings up the login page. */
    private void openLoginFromStart() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Opening the main screen with no login makes it start the login page. That very intent is
        // used to build the page, so the page gets whatever extras the main screen set.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Runs main-looper work posted during the page's setup before the test starts typing.
        TestApp.idle();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        // Moves the main looper's clock forward one second and runs whatever falls due, then
        // clicks. Any timer the page has started keeps running during that second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    private Intent waitForNextScreen() throws Exception {
        // A one-element array lets the lambda keep the intent it polled, since lambdas capture
        // only effectively final locals. getNextStartedActivity removes what it returns, so the
        // intent must be kept from that one call.
        final Intent[] next = new Intent[1];
        TestApp.idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void passwordLoginLogsInAndReturnsToTheMainScreen() throws Exception {
        openLoginFromStart();
        type(R.id.et_account, "13800000001");
        type(R.id.et_password, "secret1");
        tap(R.id.btn_login);

        Intent next = waitForNextScreen();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // The flag is tested by masking, because other flags may be set alongside CLEAR_TOP.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("1001", LoginManager.getInstance(screen).getUserInfo().getId());
        assertEquals("d1", LoginManager.getInstance(screen).getUnitInfo().getDxfid());
        // The typed account is saved under user_account. A missing key would read as the empty
        // default and fail this check.
        assertEquals("13800000001", PreferenceManager.getDefaultSharedPreferences(screen).getString("user_account", ""));

        // rights load after the login
        TestApp.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(screen).getString("rights", null) != null);
        // These are read only after the rights wait, so the load has finished: money is off and
        // sp_no_money is 1 for this user.
        assertFalse(AppConfig.moneyEnabled);
        assertEquals("{\"course\":1,\"note\":1}", PreferenceManager.getDefaultSharedPreferences(screen).getString("rights", null));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(screen).getInt("sp_no_money", 0));

        // the login survives a restart: a fresh keeper reads it back
        com.elnoren.mobile.Singletons.reset(LoginManager.class, "instance");
        // Singletons.reset clears LoginManager's instance field, so getInstance builds a new
        // keeper that can report a login only from what was stored.
        assertTrue(LoginManager.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
        // A null next intent shows the main screen no longer sends the user to the login page.
        assertEquals(null, shadowOf(Robolectric.buildActivity(MainTabActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreCaught() throws Exception {
        openLoginFromStart();
        type(R.id.et_account, "13800000001");
        // The password field is still empty. The toast is asserted straight after the click with
        // no idling, so this check runs within the click itself.
        tap(R.id.btn_login);
        assertEquals("请输入你的密码", ShadowToast.getTextOfLatestToast());

        type(R.id.et_password, "wrong");
        tap(R.id.btn_login);
        // The wrong password does reach the server, and the server's message becomes the toast
        // while the user stays logged out.
        TestApp.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance(screen).isLoggedIn());
    }

    /** Opens the login page from the start and asks a code for the phone on the code tab. */
    private TextView requestCodeFromStart(String phone) {
        openLoginFromStart();
        ((android.widget.RadioGroup) screen.findViewById(R.id.rg_tabs)).check(R.id.rb_auth_code);
        type(R.id.et_account, phone);
        tap(R.id.tv_request_code);
        return (TextView) screen.findViewById(R.id.tv_request_code);
    }

    @Test
    public void codeLoginSendsACodeCountsDownAndLogsInWithIt() throws Exception {
        TextView request = requestCodeFromStart("13800000001");
        // The countdown text and the disabled state appear right after the click, before the
        // server has answered.
        assertEquals("60s后重新获取", request.getText().toString());
        assertFalse(request.isEnabled());
        TestApp.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The StubServer records each code it sends under state.sentCodes, keyed by phone, so the
        // test can type a code the page never shows.
        String code = server.state.getJSONObject("sentCodes").getString("13800000001");

        tap(R.id.tv_request_code);
        // A tap during the countdown brings the time_left_to_send toast for 60 instead of a new
        // request.
        assertEquals(screen.getString(R.string.time_left_to_send, 60), ShadowToast.getTextOfLatestToast());

        type(R.id.et_password, code);
        tap(R.id.btn_login);
        assertEquals(MainTabActivity.class.getName(), waitForNextScreen().getComponent().getClassName());
        assertTrue(LoginManager.getInstance(screen).isLoggedIn());
    }

    @Test
    public void aRefusedCodeRequestLeavesTheButtonReadyWithOneToast() throws Exception {
        // The server refuses a code for this phone, so the wait ends once the view is enabled
        // again.
        TextView request = requestCodeFromStart("13912345678");
        TestApp.idleUntil(request::isEnabled);
        // Three more seconds on the looper clock show that no countdown takes the view back. A
        // toast count of one shows the refusal was reported only once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("重新获取", request.getText().toString());
        assertTrue(request.isEnabled());
        assertEquals("该账号未注册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Pops the next started intent, checks its target is viewer, and returns the url from its
     * WebViewerParams. It is called once per tap, so the pops stay paired with the taps.
     */
    private String openedUrl(Class<? extends Activity> viewer) {
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(viewer.getName(), opened.getComponent().getClassName());
        return ((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl();
    }

    @Test
    public void helpPagesOpenInTheWebViewer() throws Exception {
        openLoginFromStart();
        tap(R.id.tv_right);
        assertEquals(AppUrls.getFeedbackUrl(), openedUrl(WebAppCommonViewer.class));
        // the stand-in serves each page address as a page that names it
        assertTrue(com.fanzhou.util.NetworkUtils.fetchString(AppUrls.getFeedbackUrl()).contains("<h1>feedback</h1>"));
        tap(R.id.tv_sign_up);
        assertEquals(AppUrls.getSignUpUrl(), openedUrl(WebAppCommonViewer.class));
        // The account a&b checks that find-password appends the typed account URL-encoded as
        // &input=a%26b.
        type(R.id.et_account, "a&b");
        tap(R.id.tv_find_password);
        assertEquals(AppUrls.getFindPasswordUrl() + "&input=a%26b", openedUrl(WebAppCommonViewer.class));
        tap(R.id.tv_login_by);
        // The org-login link opens in WebAppViewerActivity, unlike the other three links, which
        // open in WebAppCommonViewer.
        assertEquals(AppUrls.getOrgLoginUrl(), openedUrl(WebAppViewerActivity.class));
    }

    @Test
    public void otherLoginChooserOpensOverTheLoginPageAndBackReturnsToIt() {
        openLoginFromStart();
        tap(R.id.tv_other_login);
        TestApp.idle();
        // The chooser is a fragment pushed on the back stack, so one entry plus the visible
        // rv_login list show it sits over the login page.
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(screen.findViewById(R.id.rv_login).isShown());

        // Back pops the fragment instead of finishing the page: the count drops to zero and the
        // login button shows again.
        screen.onBackPressed();
        TestApp.idle();
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(screen.findViewById(R.id.btn_login).isShown());
        assertFalse(screen.isFinishing());
    }
}
