/*
 * Keeps one app-wide instance, which holds the flags that gate syncing. sync runs syncNow on a
 * shared executor, lets only one run at a time through the syncing flag, and posts a
 * SyncFinishEvent on the main thread. syncNow uploads all unsynced notes and notebooks in one
 * request. It then clears the local change marks of items that did not change during the upload
 * and merges in the server's copies of items with no pending local edit. NoteOperator and
 * ShareNoteBookProvider set needSync, and NoteCache.refresh reads it to choose between a sync and
 * a reload.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.note.cloud.NoteCache;
import com.elnoren.mobile.note.dao.NoteBookManager;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.event.SyncFinishEvent;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.to.TData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Syncs the device's notes and notebooks with the server: what was changed or deleted here goes
 * up, and what the server holds comes down into the store. Counts what waits to go up.
 */
public class SyncManager {

    /**
     * Created lazily in getInstance under the class lock, so concurrent first calls still build
     * only one instance.
     */
    private static SyncManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because other components set it from whichever thread they run on, and it is read
     * elsewhere without a lock.
     */
    private volatile boolean needSync;
    /**
     * Read and written only inside synchronized blocks on this instance.
     */
    private boolean syncing;

    private SyncManager(Context context) {
        this.context = context;
    }

    public static synchronized SyncManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the long-lived singleton does not hold on to the
            // screen that first asked for it.
            instance = new SyncManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isNeedSync() {
        return needSync;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    /** Counts the notes changed or deleted here and not yet uploaded; the listener gets an Integer. */
    public void countUnsynced(final AsyncTaskListener listener) {
        // onPreExecute runs on the caller's thread; the count is taken on the executor, and
        // onPostExecute is posted to the main thread.
        listener.onPreExecute();
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final int count = NoteManager.getInstance(context).getUnsyncedNotes().size();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostExecute(count);
                    }
                });
            }
        });
    }

    /** Starts a sync unless one runs; its end is posted as a SyncFinishEvent. */
    public void sync() {
        // The check and the set share one lock, so two calls at the same moment start only one
        // sync; a call made while one runs returns without queuing another.
        synchronized (this) {
            if (syncing) {
                return;
            }
            syncing = true;
        }
        // Cleared before the work starts, so a change saved during the sync sets it again and that
        // change is not forgotten.
        needSync = false;
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = syncNow();
                } catch (RuntimeException e) {
                    ok = false;
                } finally {
                    synchronized (SyncManager.this) {
                        syncing = false;
                    }
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SyncFinishEvent(success));
                    }
                });
            }
        });
    }

    private boolean syncNow() {
        NoteManager notes = NoteManager.getInstance(context);
        NoteBookManager books = NoteBookManager.getInstance(context);
        List<Note> changedNotes = notes.getUnsyncedNotes();
        List<NoteBook> changedBooks = books.getUnsyncedNoteBooks();
        JsonHelper json = JsonHelper.getInstance();
        TData<?> result = NoteCache.post(ApiUrls.getSyncNotesUrl(), "uid", ApiUrls.getUid(context),
                "notes", json.toJson(changedNotes), "notebooks", json.toJson(changedBooks));
        // Any result other than 1, including the 0 that NoteCache.post gives on a failed request,
        // leaves every local change mark as it was, so all the changes go up on the next sync.
        if (result.getResult() != 1) {
            return false;
        }
        // A note or notebook changed here again while the upload ran keeps its change, to go up next time.
        for (Note note : changedNotes) {
            if (!json.toJson(note).equals(json.toJson(notes.getNote(note.getCid())))) {
                continue;
            }
            // Edit status 2 marks a deletion. Once the server has it, the local record is removed.
            // Any other note is saved with true, the flag NoteCache.uploadNote also uses to mark a
            // note synced.
            if (note.getEditStatus() == 2) {
                notes.remove(note.getCid());
            } else {
                notes.saveNote(note, true);
            }
        }
        for (NoteBook book : changedBooks) {
            if (!json.toJson(book).equals(json.toJson(books.getNoteBook(book.getCid())))) {
                continue;
            }
            if (book.getEditStatus() == 2) {
                books.remove(book.getCid());
            } else {
                // Notebooks are marked synced by resetting editStatus to 0 before the save, unlike
                // notes, which rely on saveNote's flag.
                book.setEditStatus(0);
                books.saveNoteBook(book);
            }
        }
        // The reply's data has no fixed type, so it goes through a JSON round trip into a
        // JsonObject before its arrays can be read.
        JsonObject data = json.fromJson(json.toJson(result.getData()), JsonObject.class);
        if (data != null && data.has("notebooks")) {
            for (JsonElement element : data.getAsJsonArray("notebooks")) {
                NoteBook book = json.fromJson(element.toString(), NoteBook.class);
                NoteBook local = books.getNoteBook(book.getCid());
                // A server copy replaces the stored one only when there is none or the stored one
                // has editStatus 0. Example: a stored notebook edited here (non-zero editStatus)
                // keeps its version until it is uploaded.
                if (local == null || local.getEditStatus() == 0) {
                    book.setEditStatus(0);
                    books.saveNoteBook(book);
                }
            }
        }
        if (data != null && data.has("notes")) {
            for (JsonElement element : data.getAsJsonArray("notes")) {
                Note note = json.fromJson(element.toString(), Note.class);
                Note local = notes.getNote(note.getCid());
                // Same rule as notebooks. The server's editStatus is kept as received, and the
                // true flag marks the note synced.
                if (local == null || local.getEditStatus() == 0) {
                    notes.saveNote(note, true);
                }
            }
        }
        // Posted only after every store write above, so the lists reload from the merged data.
        NoteCache.notifyNotesChanged(mainHandler);
        return true;
    }
}
