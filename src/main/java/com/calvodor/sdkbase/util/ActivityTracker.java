package com.calvodor.sdkbase.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake while the SDK talks to the server: a counted partial wake lock, held
 * from acquire to the matching release.
 */
public final class ActivityTracker {

    private final PowerManager.WakeLock wakeLock;

    public ActivityTracker(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rkcloud:request");
        wakeLock.setReferenceCounted(true);
    }

    public void acquire() {
        wakeLock.acquire();
    }

    public void release() {
        wakeLock.release();
    }
}
