package com.elnoren.email.utils;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /** False for a null or empty path. */
    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }
}
