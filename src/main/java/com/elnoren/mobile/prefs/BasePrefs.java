package com.elnoren.mobile.prefs;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;

/**
 * Base of the preference stores whose values belong to the logged-in user.
 */
public class BasePrefs {

    /** The key under which the logged-in user's value is kept: the prefix, then the user's id. */
    protected static String buildKey(Context context, String prefix) {
        return prefix + ApiUrls.getUid(context);
    }
}
