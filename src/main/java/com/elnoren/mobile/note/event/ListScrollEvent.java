package com.elnoren.mobile.note.event;

import android.content.Context;

/**
 * Posted when a list of a screen scrolled, so views floating over it can follow.
 */
public class ListScrollEvent {

    private final Context context;

    public ListScrollEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
