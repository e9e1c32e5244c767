package com.calvodor.sdkbase;

import android.content.Context;

/**
 * The SDK's entry point for the modules built on it.
 */
public final class RKCloud {

    private static Context context;

    private RKCloud() {
    }

    /** The application context the SDK was started with, or null before that. */
    public static Context getContext() {
        return context;
    }
}
