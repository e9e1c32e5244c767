package com.elnoren.mobile.clouddisk;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Turns byte counts into short readable sizes, and file names into MIME types.
 */
public final class FileSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FileSizeFormatter() {
    }

    /** E.g. 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB". */
    public static String formatSize(double bytes) {
        int unit = 0;
        while (bytes >= 1024 && unit < UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return unit == 0 ? String.valueOf((long) bytes) + UNITS[0]
                : String.format(Locale.US, "%.2f%s", bytes, UNITS[unit]);
    }

    /** The MIME type of the path's extension, or null when it has none known. */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null && "log".equals(extension)) {
            type = "text/plain";
        }
        return type;
    }

    /** The type itself when it is audio, else null. */
    public static String matchAudioType(String type) {
        return match(type, "audio/");
    }

    /** The type itself when it is video, else null. */
    public static String matchVideoType(String type) {
        return match(type, "video/");
    }

    /** The type itself when it is an image, else null. */
    public static String matchImageType(String type) {
        return match(type, "image/");
    }

    /** The type itself when it is text, else null. */
    public static String matchTextType(String type) {
        return match(type, "text/");
    }

    private static String match(String type, String prefix) {
        return type != null && type.startsWith(prefix) ? type : null;
    }
}
