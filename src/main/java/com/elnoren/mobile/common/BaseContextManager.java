package com.elnoren.mobile.common;

import android.content.Context;

/**
 * Base of the app's managers: they hold the application context they work in.
 */
public class BaseContextManager {

    protected final Context context;

    protected BaseContextManager(Context context) {
        this.context = context;
    }
}
