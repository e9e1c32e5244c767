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

    /** Makes bindService reach a real AccountService. */
    public static AccountService.AccountBinder provideAccountService() {
        Application app = RuntimeEnvironment.getApplication();
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        AccountService.AccountBinder binder = (AccountService.AccountBinder) service.onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AccountService.class), binder);
        return binder;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (loaders, tasks, the stand-in server) run until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
