package com.elnoren.core;

import android.content.Context;

/**
 * Looks the app's resources up by type and name.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    /** The id of the resource, or 0 when the app has none of that type and name. */
    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The id of the app's drawable of that name, or 0 when there is none. */
    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, "drawable", name);
    }
}
