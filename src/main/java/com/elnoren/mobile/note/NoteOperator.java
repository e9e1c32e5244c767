package com.elnoren.mobile.note;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.note.dao.NoteBookManager;
import com.elnoren.mobile.note.dao.NoteManager;

import java.util.List;

/**
 * Keeps the order a note list shows: each notebook and note stores its place (sort), and a list
 * whose rows no longer follow their stored places is saved in its new order, to be uploaded.
 * The drafts folder (cid "-2") has no place.
 */
public class NoteOperator {

    private final Context context;

    public NoteOperator(Context context) {
        this.context = context;
    }

    /** The stored place of a notebook or note, 0 for anything else. */
    public static double getOrder(Object item) {
        if (item instanceof NoteBook) {
            return ((NoteBook) item).getSort();
        }
        if (item instanceof Note) {
            return ((Note) item).getSort();
        }
        return 0;
    }

    private static boolean ordered(Object item) {
        return (item instanceof NoteBook && !TextUtils.equals(((NoteBook) item).getCid(), "-2"))
                || item instanceof Note;
    }

    /** True when two neighbouring rows of a kind stand against their stored places. */
    public boolean isOrderChanged(List<?> items) {
        Object previous = null;
        for (Object item : items) {
            if (!ordered(item)) {
                continue;
            }
            if (previous != null && previous.getClass() == item.getClass() && getOrder(previous) > getOrder(item)) {
                return true;
            }
            previous = item;
        }
        return false;
    }

    /** Stores each row's place in the list; the rows whose place changed are to be uploaded. */
    public void saveOrder(List<?> items) {
        NoteManager notes = NoteManager.getInstance(context);
        NoteBookManager books = NoteBookManager.getInstance(context);
        int place = 0;
        for (Object item : items) {
            if (!ordered(item)) {
                continue;
            }
            place++;
            if (getOrder(item) == place) {
                continue;
            }
            if (item instanceof NoteBook) {
                NoteBook book = (NoteBook) item;
                book.setSort(place);
                books.updateNoteBook(book);
            } else {
                Note note = (Note) item;
                note.setSort(place);
                Note stored = notes.getNote(note.getCid());
                if (stored != null) {
                    stored.setSort(place);
                    notes.saveNote(stored, false);
                }
            }
        }
        SyncManager.getInstance(context).setNeedSync(true);
    }
}
