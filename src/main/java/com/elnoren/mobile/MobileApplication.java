package com.elnoren.mobile;

import android.app.Application;
import android.view.WindowManager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * The app's Application: sets up what the screens expect to be ready at start.
 */
public class MobileApplication extends Application implements ChatAppHost {

    private final WindowManager.LayoutParams floatWindowParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        super.onCreate();
        // the server keeps the login session in a cookie, which every request then carries
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        EMClient.getInstance().init(this, new EMOptions());
        registerActivityLifecycleCallbacks(com.elnoren.mobile.app.AppActivityTracker.getInstance());
    }

    /** The one set of window parameters the app's floating windows share. */
    @Override
    public WindowManager.LayoutParams getFloatWindowParams() {
        return floatWindowParams;
    }
}
