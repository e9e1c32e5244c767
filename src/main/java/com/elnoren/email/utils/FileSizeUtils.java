package com.elnoren.email.utils;

import java.io.File;

public final class FileSizeUtils {

    private FileSizeUtils() {
    }

    /** The size of the file in bytes. */
    public static long getFileSize(String path) {
        return new File(path).length();
    }
}
