package com.elnoren.mobile.note.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.SyncManager;
import com.elnoren.mobile.note.dao.NoteBookManager;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.event.NotifyDataEvent;
import com.elnoren.mobile.note.event.RefreshEvent;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.to.TData;
import com.fanzhou.util.NetworkUtils;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The notes as the device keeps them for the server: uploads one note or notebook, searches the
 * notebooks, and refreshes (a sync when one is due, else a reload of the lists). Answers reach
 * the listeners on the main thread.
 */
public class NoteCache {

    private static NoteCache instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NoteCache(Context context) {
        this.context = context;
    }

    public static synchronized NoteCache getInstance(Context context) {
        if (instance == null) {
            instance = new NoteCache(context.getApplicationContext());
        }
        return instance;
    }

    /** Syncs with the server when a sync is due; else the note lists load again. */
    public void refresh() {
        SyncManager syncManager = SyncManager.getInstance(context);
        if (syncManager.isNeedSync()) {
            syncManager.sync();
        } else {
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

    public List<NoteBook> searchNoteBooks(String keyword) {
        return NoteBookManager.getInstance(context).searchNoteBooks(keyword);
    }

    /**
     * Uploads the stored note (its deletion when its edit status is 2). Once the server has it,
     * it is marked synced, or removed when deleted. Drafts stay on the device.
     */
    public void uploadNote(final String cid, final AsyncTaskListener listener) {
        run(listener, new Work() {
            @Override
            public TData<?> run() {
                NoteManager notes = NoteManager.getInstance(context);
                Note note = notes.getNote(cid);
                if (note == null || note.getEditStatus() == 5) {
                    return null;
                }
                TData<?> result = post(ApiUrls.getUploadNoteUrl(), "uid", ApiUrls.getUid(context), "note",
                        JsonHelper.getInstance().toJson(note));
                if (result.getResult() == 1) {
                    Note stored = notes.getNote(cid);
                    if (note.getEditStatus() == 2) {
                        notes.remove(cid);
                    } else if (stored != null && stored.getUpdateTime() == note.getUpdateTime()) {
                        notes.saveNote(stored, true);
                    }
                    notifyNotesChanged(mainHandler);
                }
                return result;
            }
        });
    }

    /** Uploads the stored notebook as uploadNote does a note. */
    public void uploadNoteBook(final String cid, final AsyncTaskListener listener) {
        run(listener, new Work() {
            @Override
            public TData<?> run() {
                NoteBookManager books = NoteBookManager.getInstance(context);
                NoteBook book = books.getNoteBook(cid);
                if (book == null) {
                    return null;
                }
                String json = JsonHelper.getInstance().toJson(book);
                TData<?> result = post(ApiUrls.getUploadNoteBookUrl(), "uid", ApiUrls.getUid(context), "notebook",
                        json);
                if (result.getResult() == 1) {
                    if (book.getEditStatus() == 2) {
                        books.remove(cid);
                    } else {
                        NoteBook stored = books.getNoteBook(cid);
                        if (stored != null && json.equals(JsonHelper.getInstance().toJson(stored))) {
                            stored.setEditStatus(0);
                            books.saveNoteBook(stored);
                        }
                    }
                }
                return result;
            }
        });
    }

    private interface Work {
        TData<?> run();
    }

    private void run(final AsyncTaskListener listener, final Work work) {
        if (listener != null) {
            listener.onPreExecute();
        }
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final TData<?> result = work.run();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPostExecute(result);
                        }
                    }
                });
            }
        });
    }

    /** Tells the note lists, on the main thread, that the device's notes changed (a sticky NotifyDataEvent). */
    public static void notifyNotesChanged(Handler mainHandler) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().postSticky(new NotifyDataEvent());
            }
        });
    }

    /** Posts the form (name, value, ...) and reads the reply; a failed request gives result 0. */
    public static TData<?> post(String url, String... form) {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i + 1 < form.length; i += 2) {
            pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
        }
        try {
            TData<?> result = JsonHelper.getInstance().fromJson(
                    NetworkUtils.postMultipart(url, new UrlEncodedFormEntity(pairs, "UTF-8")), TData.class);
            return result != null ? result : new TData<Object>();
        } catch (IOException | RuntimeException e) {
            return new TData<Object>();
        }
    }
}
