package com.elnoren.core.util;

import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the popups the app has shown, without keeping them alive.
 */
public final class PopupRegistry {

    private static final PopupRegistry INSTANCE = new PopupRegistry();

    private final List<WeakReference<PopupWindow>> popups = new ArrayList<WeakReference<PopupWindow>>();

    private PopupRegistry() {
    }

    public static PopupRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(PopupWindow popup) {
        popups.add(new WeakReference<PopupWindow>(popup));
    }
}
