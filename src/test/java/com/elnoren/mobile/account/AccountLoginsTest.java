/*
 * Robolectric tests of the two account logins that bypass the phone-and-password page: the
 * third-party login screen, driven by a params string in its intent, and the unit login page.
 * setUp starts a StubServer that the app is pointed at and binds a real AccountService. tearDown
 * lets background work finish before stopping the server, so no answer leaks into the next test.
 * Outcomes are read from started intents, toasts, the result code and LoginManager.
 */
package com.elnoren.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.BinderUnitDialogActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginsTest {

    private StubServer server;
    /**
     * Kept for TestApp.logIn in the unit test; for every test it is also what bindService hands
     * back for AccountService.
     */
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
     * setup() runs the activity through create, start and resume before returning. params is a
     * query-style string such as unionid=wx-union-1001&from=weixin, passed under EXTRA_PARAMS.
     */
    private ThirdPartyLoginActivity thirdParty(String params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdPartyLoginActivity.class)
                .putExtra(ThirdPartyLoginActivity.EXTRA_PARAMS, params);
        return Robolectric.buildActivity(ThirdPartyLoginActivity.class, intent).setup().get();
    }

    @Test
    public void thirdPartyLoginGoesWhereEachResultTypeSends() throws Exception {
        final ThirdPartyLoginActivity logIn = thirdParty("unionid=wx-union-1001&from=weixin");
        // The activity finishes only after the server has answered, so waiting on isFinishing
        // covers the round trip before the started intents are read.
        TestApp.idleUntil(logIn::isFinishing);
        Intent main = shadowOf(logIn).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isInviteCodeEmpty", false));
        // A unionid login goes to MainTabActivity with isInviteCodeEmpty set, and user 1001
        // becomes the logged-in user.
        assertEquals("1001", LoginManager.getInstance(logIn).getUserInfo().getId());

        final ThirdPartyLoginActivity bind = thirdParty("openid=qq-open-1003");
        TestApp.idleUntil(bind::isFinishing);
        // the main screen, with the unit binding over it
        Intent dialog = shadowOf(bind).getNextStartedActivity();
        // The first intent taken went to the unit-binding dialog and this second one is the main
        // screen; both were started by the same finished activity.
        assertEquals(MainTabActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BinderUnitDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The dialog gets its page from a bindUrl string inside the args bundle, which for the
        // openid qq-open-1003 carries uid=1003.
        assertTrue(dialog.getBundleExtra("args").getString("bindUrl").contains("/page/bindunit?uid=1003"));

        final ThirdPartyLoginActivity unknown = thirdParty("openid=nobody");
        TestApp.idleUntil(unknown::isFinishing);
        // For an openid the server has no user for, the only outcome checked is the latest toast
        // text.
        assertEquals("该账号尚未绑定", ShadowToast.getTextOfLatestToast());
    }

    /** The unit login needs a logged-in user of the unit: the passport logs zhangsan in first. */
    @Test
    public void unitLoginLogsInThroughTheUnitsUrlTemplate() throws Exception {
        // logIn posts the passport form and waits until LoginManager reports a login, so the unit
        // page opens with the seed user already logged in.
        TestApp.logIn(accounts, "13800000001", "secret1");

        LoginForLibraryActivity library = Robolectric.buildActivity(LoginForLibraryActivity.class).setup().get();
        // Runs main-looper work queued by the page's setup before its fields are filled.
        TestApp.idle();
        ((EditText) library.findViewById(R.id.et_account)).setText("lib001");
        ((EditText) library.findViewById(R.id.et_password)).setText("wrong");
        library.findViewById(R.id.btn_login).performClick();
        // The server refuses the wrong unit password, so the wait ends on the toast and the page
        // stays open for the second try.
        TestApp.idleUntil(() -> "单位账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("单位账号或密码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) library.findViewById(R.id.et_password)).setText("libpass");
        library.findViewById(R.id.btn_login).performClick();
        // With the right password the page finishes with RESULT_OK; like every idleUntil, the wait
        // gives up after 2000 rounds of 10 ms.
        TestApp.idleUntil(library::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
    }
}
