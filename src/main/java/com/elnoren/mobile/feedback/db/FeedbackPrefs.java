/*
 * Keeps feedback state in the app's default SharedPreferences through static get/set pairs: the
 * last loaded id, the feedback unread count and an id recorded as a failed read mark. Each method
 * builds its key by passing a prefix and the context to the inherited buildKey. A getter and its
 * setter use the same prefix, so the getter reads what the setter wrote. With a null context,
 * getters return their default ("" or 0) and setters do nothing. Writes use commit, which persists
 * synchronously and blocks the caller until the write finishes.
 */
package com.elnoren.mobile.feedback.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elnoren.mobile.prefs.BasePrefs;

public class FeedbackPrefs extends BasePrefs {

    private static final String KEY_LAST_LOAD_ID = "feedback_last_load_id_";
    private static final String KEY_MESSAGE_CENTER_UNREAD_COUNT = "message_center_un_read_msg_count_";
    private static final String KEY_FEEDBACK_UNREAD_COUNT = "feedback_un_read_msg_count_";
    private static final String KEY_READ_MARK_FAILED_ID = "read_mark_failed_id_";
    private static final String KEY_USER_AVATAR = "user_avatar_";
    private static final String KEY_USER_MINI_AVATAR = "user_mini_avatar_";

    public FeedbackPrefs() {
    }

    /**
     * Returns "" both when nothing is stored and when context is null, so callers cannot tell the
     * two apart.
     */
    public static String getLastLoadId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = buildKey(context, KEY_LAST_LOAD_ID);
        return sharedPreferences.getString(key, "");
    }

    public static void setLastLoadId(Context context, String lastLoadId) {
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = buildKey(context, KEY_LAST_LOAD_ID);
        // commit writes to disk on the calling thread; apply would write in the background
        // instead.
        sharedPreferences.edit().putString(key, lastLoadId).commit();
    }

    /**
     * Returns 0 when no count has been stored yet or context is null.
     */
    public static int getUnreadCount(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = buildKey(context, KEY_FEEDBACK_UNREAD_COUNT);
        return sharedPreferences.getInt(key, 0);
    }

    public static void setUnreadCount(Context context, int unreadCount) {
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = buildKey(context, KEY_FEEDBACK_UNREAD_COUNT);
        sharedPreferences.edit().putInt(key, unreadCount).commit();
    }

    /**
     * Reads the value written by setReadMarkFailedId under the same prefix; 0 means nothing stored
     * or a null context.
     */
    public static int getReadMarkFailedId(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = buildKey(context, KEY_READ_MARK_FAILED_ID);
        return sharedPreferences.getInt(key, 0);
    }

    public static void setReadMarkFailedId(Context context, int failedId) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = buildKey(context, KEY_READ_MARK_FAILED_ID);
        sharedPreferences.edit().putInt(key, failedId).commit();
    }
}
