package com.elnoren.mobile;

import android.app.Application;

/**
 * The app's Application: sets up what the screens expect to be ready at start.
 */
public class MobileApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
