package com.elnoren.mobile.chat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns times in milliseconds into text.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** The full local date and time to the minute, e.g. "2024-03-05 14:07". */
    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }
}
