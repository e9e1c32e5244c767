package com.elnoren.mobile;

import android.app.Application;
import android.view.WindowManager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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
        // the avatar screens clear replaced avatars from the image loader's memory cache
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    /** The one set of window parameters the app's floating windows share. */
    @Override
    public WindowManager.LayoutParams getFloatWindowParams() {
        return floatWindowParams;
    }
}
