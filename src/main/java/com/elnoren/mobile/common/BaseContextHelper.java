package com.elnoren.mobile.common;

import android.content.Context;

/**
 * Base of the app's helpers: they hold the context they work in.
 */
public class BaseContextHelper {

    protected final Context context;

    protected BaseContextHelper(Context context) {
        this.context = context;
    }
}
