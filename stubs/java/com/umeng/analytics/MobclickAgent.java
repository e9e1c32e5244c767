package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (a service that cannot be had here): events are
 * counted on this device only.
 */
public final class MobclickAgent {

    private static final java.util.Map<String, Integer> COUNTS = new java.util.HashMap<>();

    private MobclickAgent() {
    }

    public static synchronized void onEvent(Context context, String eventId) {
        Integer count = COUNTS.get(eventId);
        COUNTS.put(eventId, count == null ? 1 : count + 1);
    }
}
