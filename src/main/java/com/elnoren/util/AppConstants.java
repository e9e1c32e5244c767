package com.elnoren.util;

import android.os.Environment;

/**
 * Where the app keeps its files.
 */
public final class AppConstants {

    /** The app's package: actions of its own screens begin with it. */
    public static final String PACKAGE_NAME = "com.elnoren.mobile";

    /** The app's folder on external storage. */
    public static final String DATA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elnoren";

    private AppConstants() {
    }
}
