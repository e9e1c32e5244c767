package com.elnoren.email.utils;

import java.io.File;
import java.util.Locale;

public final class FileSizeUtils {

    private FileSizeUtils() {
    }

    /** The size of the file in bytes. */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /** The size for people to read: 512B, 1.5K, 2.25M, 1G. */
    public static String formatSize(long bytes) {
        String[] units = {"B", "K", "M", "G"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        String text = String.format(Locale.US, "%.2f", size).replaceAll("\\.?0+$", "");
        return text + units[unit];
    }
}
