package com.elnoren.mobile.record;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.note.NoteBook;

/**
 * Records what the user opened, for the "recently opened" of their screens: the last notebook
 * opened, with when.
 */
public final class EventHelper {

    private static final EventHelper INSTANCE = new EventHelper();
    private static final String PREFS = "record_events";

    private EventHelper() {
    }

    public static EventHelper getInstance() {
        return INSTANCE;
    }

    public void recordNoteBook(Context context, NoteBook noteBook) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("notebook_cid", noteBook.getCid()).putString("notebook_name", noteBook.getName())
                .putLong("notebook_time", System.currentTimeMillis()).apply();
    }
}
