/*
 * Logs in through the full passport flow against a StubServer, then checks that UserProfileLoader
 * loads the logged-in user's own profile through a FragmentActivity's loader manager. Login and
 * loading both finish asynchronously, so each step idles until its callback has set the captured
 * flag or profile.
 */
package com.elnoren.mobile.main.branch;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.LoginCallback;
import com.elnoren.mobile.server.StubServer;
import com.fanzhou.util.NetworkUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UserProfileLoaderTest {

    private StubServer server;

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    @Test
    public void loadsTheLoggedInUsersOwnProfile() throws Exception {
        server = TestApp.startServer();
        AccountService.AccountBinder accounts = TestApp.provideAccountService();
        // One-element arrays let the anonymous callback and the lambda set values that the test
        // reads afterwards.
        final boolean[] loggedIn = new boolean[1];
        accounts.addLoginCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(com.elnoren.mobile.unit.UnitInfo unit, com.elnoren.mobile.user.UserInfo user) {
                loggedIn[0] = true;
            }
        });
        // Posts the credentials as a multipart form to the passport login URL; the url field of
        // its JSON answer is passed to loginByUrl, which completes the login and fires the
        // callback.
        MultipartEntity form = new MultipartEntity();
        form.addPart("uname", new StringBody("13800000001", StandardCharsets.UTF_8));
        form.addPart("code", new StringBody("secret1", StandardCharsets.UTF_8));
        form.addPart("loginType", new StringBody("1", StandardCharsets.UTF_8));
        accounts.loginByUrl(null, new JSONObject(NetworkUtils.postMultipart(ApiUrls.getPassportLoginUrl(), form))
                .getString("url"), 0);
        TestApp.idleUntil(() -> loggedIn[0]);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final UserProfile[] loaded = new UserProfile[1];
        UserProfileLoader loader = new UserProfileLoader();
        loader.setCallback(profile -> loaded[0] = profile);
        // The loader manager runs the load and hands the profile to the callback set above.
        loader.loadUserProfile(activity, activity.getSupportLoaderManager());
        TestApp.idleUntil(() -> loaded[0] != null);
        // The loaded profile is the one the server holds for user 1001.
        assertEquals("1001", loaded[0].getUid());
        assertEquals("张三", loaded[0].getName());
    }
}
