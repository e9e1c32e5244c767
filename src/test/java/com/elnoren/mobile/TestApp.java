package com.elnoren.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Test support: the app as a fresh process meets it, with the stand-in server up and the
 * server setting pointing at it, and the account service bound as the system would bind it.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Starts the stand-in server and points the app at it; the caller stops it. */
    public static StubServer startServer() throws Exception {
        Singletons.resetApp();
        StubServer server = new StubServer();
        ApiUrls.setServer(server.start());
        return server;
    }

    /**
     * Ends a test: lets the app's background work (loads, tasks, and the stand-in server answering
     * them) finish and delivers its answers to this test's app, then stops the server, so that no
     * work outlives the test and posts into the next one.
     */
    public static void stopServer(StubServer server) throws Exception {
        // quiet for five looks in a row: an answer just delivered may have handed a worker more work
        for (int i = 0, quiet = 0; i < 1000 && quiet < 5; i++) {
            idle();
            quiet = appWorkRunning() ? 0 : quiet + 1;
            Thread.sleep(10);
        }
        server.stop();
    }

    /** Whether a thread other than this one is running (or waiting) inside the app's own code. */
    private static boolean appWorkRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().matches("com\\.(elnoren|fanzhou|calvodor|zaldavia|android\\.common)\\..*")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Makes bindService reach a real AccountService. */
    public static AccountService.AccountBinder provideAccountService() {
        Application app = RuntimeEnvironment.getApplication();
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        AccountService.AccountBinder binder = (AccountService.AccountBinder) service.onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AccountService.class), binder);
        return binder;
    }

    /** Logs the seed user in through the stand-in passport and the account service, as the login page does. */
    public static void logIn(AccountService.AccountBinder accounts, String phone, String password) throws Exception {
        org.apache.http.entity.mime.MultipartEntity form = new org.apache.http.entity.mime.MultipartEntity();
        java.nio.charset.Charset utf8 = java.nio.charset.Charset.forName("UTF-8");
        form.addPart("uname", new org.apache.http.entity.mime.content.StringBody(phone, utf8));
        form.addPart("code", new org.apache.http.entity.mime.content.StringBody(password, utf8));
        form.addPart("loginType", new org.apache.http.entity.mime.content.StringBody("1", utf8));
        String session = new org.json.JSONObject(com.fanzhou.util.NetworkUtils.postMultipart(
                ApiUrls.getPassportLoginUrl(), form)).getString("url");
        accounts.loginByUrl(null, session, 0);
        final com.elnoren.mobile.login.LoginManager logins =
                com.elnoren.mobile.login.LoginManager.getInstance(RuntimeEnvironment.getApplication());
        idleUntil(logins::isLoggedIn);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (loaders, tasks, the stand-in server) run until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
