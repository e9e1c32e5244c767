package com.elnoren.mobile.note.event;

import android.app.Activity;

import com.elnoren.mobile.note.NoteBook;

/**
 * Asks the note lists of a screen to go back to a notebook; with no target, to the root.
 */
public class ToNoteBookEvent {

    private final Activity activity;
    private final NoteBook target;

    public ToNoteBookEvent(Activity activity, NoteBook target) {
        this.activity = activity;
        this.target = target;
    }

    public Activity getActivity() {
        return activity;
    }

    public NoteBook getTarget() {
        return target;
    }
}
