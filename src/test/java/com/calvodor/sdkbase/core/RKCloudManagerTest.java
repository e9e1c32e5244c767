/*
 * Each test gets a fresh SDK and server from SdkTests and logs in through SdkTests.logIn, which
 * returns 0 or the failure code. It then checks the SDK's getters against the server's "sdk" state
 * and against the values ConfigStore keeps. stopServer in tearDown logs out and stops the SDK's
 * threads, so none of them carries into the next test.
 */
package com.calvodor.sdkbase.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.SdkTests;
import com.calvodor.sdkbase.http.ApiClient;
import com.calvodor.sdkbase.util.ConfigStore;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The SDK's login, settings, logout and push token against the stand-in server's SDK API. */
@RunWith(RobolectricTestRunner.class)
public class RKCloudManagerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTests.startServer();
    }

    @After
    public void tearDown() throws Exception {
        SdkTests.stopServer(server);
    }

    private JSONObject sdk() throws Exception {
        return server.state.getJSONObject("sdk");
    }

    @Test
    public void loginGetsTheSessionFromTheServerAndKeepsIt() throws Exception {
        assertEquals(0, SdkTests.logIn("1001", "1001"));

        assertTrue(RKCloudManager.isInitialized());
        String session = RKCloudManager.getSession();
        // The server's sessions map the session the SDK holds to account 1001.
        assertEquals("1001", sdk().getJSONObject("sessions").getString(session));
        // The session is also stored, which is what a later process start reads.
        assertEquals(session, ConfigStore.getInstance().get("key_user_session", ""));
    }

    @Test
    public void wrongPasswordIsReportedWithTheServersCode() throws Exception {
        // the server answers 1003 (wrong account or password), which the SDK reports as 1001
        assertEquals(1001, SdkTests.logIn("1002", "secret"));

        // A failed login leaves the SDK uninitialised and opens no session on the server.
        assertTrue(!RKCloudManager.isInitialized());
        assertEquals(0, sdk().getJSONObject("sessions").length());
    }

    @Test
    public void storedSessionLogsInOfflineAfterARestart() throws Exception {
        assertEquals(0, SdkTests.logIn("1001", "1001"));
        String session = RKCloudManager.getSession();
        // restartProcess drops the SDK's memory but keeps the settings stored in ConfigStore.
        SdkTests.restartProcess();
        // The app now points at another address, so the test server cannot answer the second
        // login.
        ApiUrls.setServer("http://127.0.0.1:1");

        assertEquals(0, SdkTests.logIn("1001", "1001"));
        // The session is the same as before the restart, so it came from storage.
        assertEquals(session, RKCloudManager.getSession());
        assertEquals("1001", RKCloudManager.getUserId());
    }

    @Test
    public void gettersReturnTheLimitsAndSettingsTheProfileSet() throws Exception {
        assertEquals(0, SdkTests.logIn("1001", "1001"));

        // These values come from the profile the server returns at login; 10485760 is 10 × 1024 ×
        // 1024 bytes.
        assertEquals(200, RKCloudManager.getGroupMax());
        assertEquals(9, RKCloudManager.getAttendeeMax());
        assertEquals(10485760L, RKCloudManager.getMediaFileSizeMax());
        assertEquals(300L, RKCloudManager.getRevokeTimeout());
        assertTrue(RKCloudManager.isSupportHistoryMessage());
        assertEquals("1001", RKCloudManager.getUserName());
        assertEquals("1001", RKCloudManager.getPassword());
        RKCloudManager.setNotificationName("Class news");
        assertEquals("Class news", RKCloudManager.getNotificationName());
        // The host that getHttpHost returns follows setPushServer and is written as host:port.
        RKCloudManager.setPushServer("push.example", 8443);
        assertEquals("push.example:8443", RKCloudManager.getHttpHost().toHostString());
    }

    @Test
    public void unInitClearsTheSessionAndAFatalCodeIsReportedOnce() throws Exception {
        final List<Integer> fatal = new ArrayList<>();
        // Registered before login, so the fatal code caused by the ended session below is heard.
        RKCloudManager.setFatalExceptionCallBack(fatal::add);
        assertEquals(0, SdkTests.logIn("1001", "1001"));
        RKCloudManager.unInit();
        // unInit clears the session both in memory and in storage.
        assertEquals("", RKCloudManager.getSession());
        assertEquals("", ConfigStore.getInstance().get("key_user_session", ""));

        assertEquals(0, SdkTests.logIn("1001", "1001"));
        // Emptying the server's sessions makes the next request meet a session the server no
        // longer knows.
        sdk().put("sessions", new JSONObject()); // the server ends the session
        RKCloudManager.onPushTokenReceived("token-1");
        // The push token upload is the first request to fail, so the test waits for its fatal
        // report.
        TestApp.idleUntil(() -> !fatal.isEmpty());
        Request second = new Request(99, RKCloudManager.getHttpHost(), "/3.0/getMessage.do");
        // A second request also fails with 1011 but must not raise a second report.
        assertEquals(1011, ApiClient.executeRequest(second).getResultCode());

        assertEquals(1, (int) fatal.get(0));
        assertEquals(1, fatal.size());
        // The fatal report also leaves the SDK uninitialised.
        assertTrue(!RKCloudManager.isInitialized());
    }

    @Test
    public void newPushTokenIsStoredAndSentWithTheProfile() throws Exception {
        assertEquals(0, SdkTests.logIn("1001", "1001"));

        RKCloudManager.onPushTokenReceived("token-2");
        // The token is sent on an SDK thread, so the test waits until it has been stored.
        TestApp.idleUntil(() -> "token-2".equals(ConfigStore.getInstance().get("key_last_xiaomi_registerid", "")));

        assertEquals("token-2", sdk().getJSONObject("pushIds").getString("1001"));
        assertEquals("token-2", ConfigStore.getInstance().get("key_last_xiaomi_registerid", ""));
    }
}
