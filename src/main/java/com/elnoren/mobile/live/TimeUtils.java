package com.elnoren.mobile.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Times of lives: the offset of the server's clock, times shown on players, the record of the
 * user's own lives, and short messages about lives.
 */
public final class TimeUtils {

    private static final String RECORD_PREFS = "live_record";

    /** How far the server's clock is ahead of this device's, in milliseconds. */
    private static volatile long serverTimeOffset;

    private TimeUtils() {
    }

    /** Asks the server's clock (on this thread) and keeps the offset; a failed request keeps the old one. */
    public static void correctTime(Context context) {
        try {
            long before = System.currentTimeMillis();
            long serverTime = new JSONObject(NetworkUtils.fetchString(ApiUrls.getServerTimeUrl())).getLong("time");
            serverTimeOffset = serverTime - (before + System.currentTimeMillis()) / 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The time now by the server's clock. */
    public static long getCorrectedTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /** Keeps a record of the user's own live: its params and page, and when it was opened. */
    public static void saveLiveRecord(Context context, String liveParamsJson, String subTitle) {
        try {
            LiveParams liveParams = com.fanzhou.common.JsonHelper.getInstance().fromJson(liveParamsJson, LiveParams.class);
            JSONObject record = new JSONObject()
                    .put("liveParams", liveParamsJson)
                    .put("subTitle", subTitle)
                    .put("time", getCorrectedTime());
            SharedPreferences prefs = context.getSharedPreferences(RECORD_PREFS, Context.MODE_PRIVATE);
            prefs.edit().putString(liveParams.getStreamName(), record.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows a short message, after its title when there is one; it outlasts the screen that shows it. */
    public static void showMessage(Context context, String message, String title) {
        String text = StringUtils.isEmpty(title) ? message : title + "：" + message;
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    /** A time in milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A position and a length as formatTime gives them, made alike: when the length reaches an
     * hour, a position under an hour gets its "0:" too.
     */
    public static String[] formatProgress(String current, String total) {
        if (total.length() > current.length() && total.split(":").length > current.split(":").length) {
            current = "0:" + current;
        }
        return new String[]{current, total};
    }

    /** A position in milliseconds as whole seconds, as chat messages stamp it. */
    public static String formatPosition(long millis) {
        return String.valueOf(Math.max(0, millis / 1000));
    }
}
