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
    private final java.util.List<StateListener> stateListeners = new java.util.ArrayList<>();
    /** The app's screens started and not yet stopped: none means the app is in the back. */
    private final java.util.Set<android.app.Activity> startedActivities = new java.util.HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // the server keeps the login session in a cookie, which every request then carries
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        EMClient.getInstance().init(this, new EMOptions());
        registerActivityLifecycleCallbacks(com.elnoren.mobile.app.AppActivityTracker.getInstance());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(android.app.Activity activity) {
                boolean inBack = startedActivities.isEmpty();
                if (startedActivities.add(activity) && inBack) {
                    for (StateListener listener : new java.util.ArrayList<>(stateListeners)) {
                        listener.onForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(android.app.Activity activity) {
                if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
                    for (StateListener listener : new java.util.ArrayList<>(stateListeners)) {
                        listener.onBackground();
                    }
                }
            }

            @Override
            public void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(android.app.Activity activity) {
            }

            @Override
            public void onActivityPaused(android.app.Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(android.app.Activity activity) {
            }
        });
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

    @Override
    public void registerStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void unregisterStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }
}
