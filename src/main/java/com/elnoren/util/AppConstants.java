package com.elnoren.util;

import android.os.Environment;

/**
 * Where the app keeps its files.
 */
public final class AppConstants {

    /** The app's folder on external storage. */
    public static final String DATA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elnoren";

    private AppConstants() {
    }
}
