/*
 * A single lifecycle listener keeps a weak reference to the last resumed activity, so code without
 * a screen of its own can find one to show a dialog on. The weak reference lets a finished
 * activity be collected, so getCurrentActivity can return null.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in front, for what must show a dialog without one of its own.
 */
public final class AppActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final AppActivityTracker INSTANCE = new AppActivityTracker();

    /**
     * Holds no activity at first, so getCurrentActivity returns null until the first resume.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    private AppActivityTracker() {
    }

    public static AppActivityTracker getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The latest resume wins: when B opens over A, B's resume replaces A.
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the one held: if A is destroyed after B
        // resumed, B stays.
        if (current.get() == activity) {
            current.clear();
        }
    }
}
