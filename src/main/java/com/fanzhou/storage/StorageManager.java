package com.fanzhou.storage;

import com.elnoren.util.AppConstants;

import java.io.File;

/**
 * The app's folders on external storage.
 */
public final class StorageManager {

    private static final StorageManager INSTANCE = new StorageManager();

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    /** The folder of that name under the app's folder, made when missing. */
    public File getDir(String name) {
        File dir = new File(AppConstants.DATA_DIR, name);
        dir.mkdirs();
        return dir;
    }
}
