package com.elnoren.mobile.note;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.note.dao.NoteBookManager;

import java.util.UUID;

/**
 * The user's "共享" (shared) notebook, where shared notes go: the root notebook of that name that
 * friends may see, made (to be uploaded) when there is none.
 */
public class ShareNoteBookProvider {

    static final String SHARE_NAME = "共享";

    private final Context context;

    public ShareNoteBookProvider(Context context) {
        this.context = context;
    }

    public NoteBook getShareNoteBook() {
        NoteBookManager books = NoteBookManager.getInstance(context);
        for (NoteBook book : books.getRootNoteBooks()) {
            if (TextUtils.equals(book.getName(), SHARE_NAME) && book.getOpenedState() > 0) {
                return book;
            }
        }
        NoteBook book = new NoteBook();
        book.setCid(UUID.randomUUID().toString());
        book.setName(SHARE_NAME);
        book.setPcid("");
        book.setOpenedState(1);
        books.updateNoteBook(book);
        SyncManager.getInstance(context).setNeedSync(true);
        return book;
    }
}
