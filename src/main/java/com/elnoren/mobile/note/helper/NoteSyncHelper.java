package com.elnoren.mobile.note.helper;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.cloud.NoteCache;

/**
 * Brings an opened notebook up to the server: one changed or deleted here is uploaded.
 */
public final class NoteSyncHelper {

    private NoteSyncHelper() {
    }

    public static void syncNoteBook(NoteBook noteBook, Context context) {
        if (noteBook.getEditStatus() == 1 || noteBook.getEditStatus() == 2) {
            NoteCache.getInstance(context).uploadNoteBook(noteBook.getCid(), null);
        }
    }
}
