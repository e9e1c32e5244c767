package com.elnoren.mobile.main;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's theme: type 0 is the default, which takes the colours the pages ask for. Screens
 * register to hear when the home should refresh its colours.
 */
public final class ThemeResources {

    /** A screen whose colours follow the theme. */
    public interface ThemeCallback {
        void onHomeRefresh();
    }

    private static final List<ThemeCallback> callbacks = new ArrayList<ThemeCallback>();

    private ThemeResources() {
    }

    public static synchronized void register(ThemeCallback callback) {
        callbacks.add(callback);
    }

    public static synchronized void unregister(ThemeCallback callback) {
        callbacks.remove(callback);
    }

    public static int getThemeType() {
        return 0;
    }

    /** The theme's resource for the default one; the default theme keeps it as it is. */
    public static int getResource(Context context, int resId) {
        return resId;
    }

    /** The theme's colour for the colour resource. */
    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(getResource(context, colorRes));
    }
}
