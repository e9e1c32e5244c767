package com.elnoren.core.util;

import android.view.View;

/**
 * Looks views up.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** The view with this id inside root (root itself included), or null. */
    public static View findViewById(View root, int id) {
        return root == null ? null : root.findViewById(id);
    }
}
