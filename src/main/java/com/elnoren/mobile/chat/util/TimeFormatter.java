package com.elnoren.mobile.chat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns times in milliseconds into text.
 */
public final class TimeFormatter {

    /** A chat row's time: only the time of day for today, else the date too. */
    public static final int STYLE_CHAT = 0;

    private TimeFormatter() {
    }

    public static String format(long time, int style) {
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (style == STYLE_CHAT && today.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(time));
        }
        return format(time);
    }

    /** The full local date and time to the minute, e.g. "2024-03-05 14:07". */
    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }
}
