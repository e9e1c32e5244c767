/*
 * Keeps the notebook tree in the note database and tracks, through each notebook's edit status,
 * which changes still need uploading: 0 synced, 1 changed here, 2 deleted here. Every read goes
 * through list, which queries in pin-then-sort order and then asks NoteManager for each notebook's
 * note count, so listing n notebooks costs n + 1 queries. Every write goes through saveNoteBook.
 * updateNoteBook and deleteNoteBook set the edit status first, while remove deletes the row
 * outright.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.db.NoteFolderTable;

import java.util.List;

/**
 * The notebooks kept on the device, with how many notes each holds. Lists leave out deleted
 * notebooks (edit status 2); pinned ones come first, then by sort.
 */
public class NoteBookManager extends NoteBaseDao {

    private static NoteBookManager instance;

    /**
     * IS NOT, unlike <>, also keeps rows whose edit status is NULL.
     */
    private static final String LISTED = NoteFolderTable.editStatusColumn + " IS NOT 2";
    /**
     * Higher top first, then ascending sort: a book with top 1 and sort 5 comes before one with
     * top 0 and sort 1.
     */
    private static final String ORDER = NoteFolderTable.topColumn + " DESC, " + NoteFolderTable.sortColumn + " ASC";

    private final RowMapper<NoteBook> rowMapper = new AbstractRowMapper<NoteBook>() {
        @Override
        public NoteBook mapRow(Cursor cursor) {
            NoteBook book = new NoteBook();
            book.setCid(getString(cursor, NoteFolderTable.cidColumn));
            book.setName(getString(cursor, NoteFolderTable.nameColumn));
            book.setPcid(getString(cursor, NoteFolderTable.pcidColumn));
            book.setOpenedState(getInt(cursor, NoteFolderTable.openedStateColumn));
            book.setEditStatus(getInt(cursor, NoteFolderTable.editStatusColumn));
            book.setLevel(Math.max(1, getInt(cursor, NoteFolderTable.levelColumn)));
            book.setTop(getInt(cursor, NoteFolderTable.topColumn));
            // Read as a double because the column is real, so fractional sort values are kept.
            book.setSort(cursor.getDouble(cursor.getColumnIndex(NoteFolderTable.sortColumn)));
            book.setFriendsGroupIds(getString(cursor, NoteFolderTable.friendsGroupIdsColumn));
            book.setCircleGroupIds(getString(cursor, NoteFolderTable.circleGroupIdsColumn));
            book.setIntroduce(getString(cursor, NoteFolderTable.introduceColumn));
            return book;
        }
    };

    /**
     * The application context passed in by getInstance, used to reach NoteManager for counts and
     * deletes.
     */
    private final Context context;

    private NoteBookManager(Context context) {
        super(context);
        this.context = context;
    }

    public static synchronized NoteBookManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteBookManager(context.getApplicationContext());
        }
        return instance;
    }

    private List<NoteBook> list(String selection, String... args) {
        List<NoteBook> books = query(dbHelper.getReadableDatabase().query(NoteFolderTable.tableName, null, selection,
                args, null, null, ORDER), rowMapper);
        NoteManager notes = NoteManager.getInstance(context);
        for (NoteBook book : books) {
            // The count follows NoteManager's list rules, so deleted notes and drafts are not
            // counted.
            book.setNumCount(notes.getNotesByNoteBook(book.getCid()).size());
        }
        return books;
    }

    /** The notebook with this cid, deleted or not, or null. */
    public NoteBook getNoteBook(String cid) {
        if (cid == null) {
            return null;
        }
        List<NoteBook> books = list(NoteFolderTable.cidColumn + " = ?", cid);
        return books.isEmpty() ? null : books.get(0);
    }

    public List<NoteBook> getAllNoteBooks() {
        return list(LISTED);
    }

    public List<NoteBook> getRootNoteBooks() {
        // A notebook counts as root when its pcid is NULL or empty.
        return list("(" + NoteFolderTable.pcidColumn + " IS NULL OR " + NoteFolderTable.pcidColumn + " = '') AND "
                + LISTED);
    }

    public List<NoteBook> getChildNoteBooks(String cid) {
        return list(NoteFolderTable.pcidColumn + " = ? AND " + LISTED, cid);
    }

    /** Listed notebooks whose name holds the keyword. */
    public List<NoteBook> searchNoteBooks(String keyword) {
        // The keyword is wrapped in %, so "work" matches "Homework"; a % or _ inside the keyword
        // also acts as a wildcard.
        return list(NoteFolderTable.nameColumn + " LIKE ? AND " + LISTED, "%" + keyword + "%");
    }

    /** Notebooks not yet uploaded: changed (1) or deleted (2) here. */
    public List<NoteBook> getUnsyncedNoteBooks() {
        // No LISTED filter here, since rows with status 2 are among those this must return.
        return list(NoteFolderTable.editStatusColumn + " IN (1, 2)");
    }

    /** Stores a notebook changed here (edit status 1, to be uploaded). */
    public void updateNoteBook(NoteBook book) {
        // A deleted notebook keeps 2, so an edit does not make it listed again; status 0 or 1
        // becomes 1.
        if (book.getEditStatus() != 2) {
            book.setEditStatus(1);
        }
        saveNoteBook(book);
    }

    /** Stores the notebook's pinning, to be uploaded. */
    public void updateTop(NoteBook book) {
        // Follows the same status rules, so pinning a synced book saves it with status 1.
        updateNoteBook(book);
    }

    /** Stores the notebook as it is, edit status included (a synced copy has 0). */
    public boolean saveNoteBook(NoteBook book) {
        ContentValues values = new ContentValues();
        values.put(NoteFolderTable.cidColumn, book.getCid());
        values.put(NoteFolderTable.nameColumn, book.getName());
        values.put(NoteFolderTable.pcidColumn, book.getPcid());
        values.put(NoteFolderTable.openedStateColumn, book.getOpenedState());
        values.put(NoteFolderTable.editStatusColumn, book.getEditStatus());
        values.put(NoteFolderTable.levelColumn, book.getLevel());
        values.put(NoteFolderTable.topColumn, book.getTop());
        values.put(NoteFolderTable.sortColumn, book.getSort());
        values.put(NoteFolderTable.friendsGroupIdsColumn, book.getFriendsGroupIds());
        values.put(NoteFolderTable.circleGroupIdsColumn, book.getCircleGroupIds());
        values.put(NoteFolderTable.introduceColumn, book.getIntroduce());
        // cid is the table's primary key, so CONFLICT_REPLACE overwrites the row with that cid;
        // the result is false only when the insert returns -1.
        return dbHelper.getWritableDatabase().insertWithOnConflict(NoteFolderTable.tableName, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    /** Marks the notebook, its sub-notebooks and their notes deleted (2), to be uploaded. */
    public void deleteNoteBook(NoteBook book) {
        // Depth first: sub-notebooks and their notes are marked before this one. getChildNoteBooks
        // and getNotesByNoteBook skip rows already deleted, so each row is marked once, and drafts
        // (5) in the notebook are left as they are.
        for (NoteBook child : getChildNoteBooks(book.getCid())) {
            deleteNoteBook(child);
        }
        NoteManager notes = NoteManager.getInstance(context);
        for (Note note : notes.getNotesByNoteBook(book.getCid())) {
            notes.deleteNote(note);
        }
        book.setEditStatus(2);
        saveNoteBook(book);
    }

    public void remove(String cid) {
        // Removes the row at once with no upload mark and leaves its sub-notebooks and notes
        // untouched.
        dbHelper.getWritableDatabase().delete(NoteFolderTable.tableName, NoteFolderTable.cidColumn + " = ?",
                new String[] {cid});
    }
}
