package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.db.NoteTable;

import java.util.List;

/**
 * The notes kept on the device. Lists leave out deleted notes (edit status 2) and drafts (5)
 * unless they ask for a status; pinned notes come first, then by sort, newest first.
 */
public class NoteManager extends NoteBaseDao {

    private static NoteManager instance;

    private static final String LISTED = NoteTable.editStatusColumn + " NOT IN (2, 5)";
    private static final String ORDER = NoteTable.topColumn + " DESC, " + NoteTable.sortColumn + " ASC, "
            + NoteTable.updateTimeColumn + " DESC";

    static final RowMapper<Note> rowMapper = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) {
            Note note = new Note();
            note.setCid(getString(cursor, NoteTable.cidColumn));
            note.setTitle(getString(cursor, NoteTable.titleColumn));
            note.setContent(getString(cursor, NoteTable.contentColumn));
            note.setNotebookCid(getString(cursor, NoteTable.notebookCidColumn));
            note.setEditStatus(getInt(cursor, NoteTable.editStatusColumn));
            note.setTop(getInt(cursor, NoteTable.topColumn));
            note.setSort(cursor.getDouble(cursor.getColumnIndex(NoteTable.sortColumn)));
            note.setCreateTime(getLong(cursor, NoteTable.createTimeColumn));
            note.setUpdateTime(getLong(cursor, NoteTable.updateTimeColumn));
            return note;
        }
    };

    private NoteManager(Context context) {
        super(context);
    }

    public static synchronized NoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteManager(context.getApplicationContext());
        }
        return instance;
    }

    private List<Note> list(String selection, String... args) {
        return query(dbHelper.getReadableDatabase().query(NoteTable.tableName, null, selection, args, null, null,
                ORDER), rowMapper);
    }

    public Note getNote(String cid) {
        return get(dbHelper.getReadableDatabase().query(NoteTable.tableName, null, NoteTable.cidColumn + " = ?",
                new String[] {cid}, null, null, null), rowMapper);
    }

    /** The notes filed in no notebook. */
    public List<Note> getRootNotes() {
        return list("(" + NoteTable.notebookCidColumn + " IS NULL OR " + NoteTable.notebookCidColumn + " = '') AND "
                + LISTED);
    }

    public List<Note> getNotesByNoteBook(String notebookCid) {
        return list(NoteTable.notebookCidColumn + " = ? AND " + LISTED, notebookCid);
    }

    public List<Note> getNotesByEditStatus(int editStatus) {
        return list(NoteTable.editStatusColumn + " = ?", String.valueOf(editStatus));
    }

    public int countByEditStatus(int editStatus) {
        return getNotesByEditStatus(editStatus).size();
    }

    /** Notes not yet uploaded: changed (1) or deleted (2) here. */
    public List<Note> getUnsyncedNotes() {
        return list(NoteTable.editStatusColumn + " IN (1, 2)");
    }

    /** Listed notes whose title or content holds the keyword. */
    public List<Note> searchNotes(String keyword) {
        String like = "%" + keyword + "%";
        return list("(" + NoteTable.titleColumn + " LIKE ? OR " + NoteTable.contentColumn + " LIKE ?) AND " + LISTED,
                like, like);
    }

    /** Drafts whose title or content holds the keyword. */
    public List<Note> searchDrafts(String keyword) {
        String like = "%" + keyword + "%";
        return list("(" + NoteTable.titleColumn + " LIKE ? OR " + NoteTable.contentColumn + " LIKE ?) AND "
                + NoteTable.editStatusColumn + " = 5", like, like);
    }

    /**
     * Stores the note. A note saved as synced (as the server has it) gets edit status 0; one
     * changed here gets 1, to be uploaded, unless it is a draft (5) or deleted (2).
     */
    public boolean saveNote(Note note, boolean synced) {
        long now = System.currentTimeMillis();
        if (synced) {
            note.setEditStatus(0);
        } else {
            if (note.getEditStatus() != 5 && note.getEditStatus() != 2) {
                note.setEditStatus(1);
            }
            note.setUpdateTime(now);
        }
        if (note.getCreateTime() == 0) {
            note.setCreateTime(now);
        }
        ContentValues values = new ContentValues();
        values.put(NoteTable.cidColumn, note.getCid());
        values.put(NoteTable.titleColumn, note.getTitle());
        values.put(NoteTable.contentColumn, note.getContent());
        values.put(NoteTable.notebookCidColumn, note.getNotebookCid());
        values.put(NoteTable.editStatusColumn, note.getEditStatus());
        values.put(NoteTable.topColumn, note.getTop());
        values.put(NoteTable.sortColumn, note.getSort());
        values.put(NoteTable.createTimeColumn, note.getCreateTime());
        values.put(NoteTable.updateTimeColumn, note.getUpdateTime());
        return dbHelper.getWritableDatabase().insertWithOnConflict(NoteTable.tableName, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    /** Marks the note deleted (2); the upload of the deletion then removes it. */
    public void deleteNote(Note note) {
        note.setEditStatus(2);
        saveNote(note, false);
    }

    /** Drafts stay on the device, so deleting one removes it at once. */
    public void deleteDraft(Note note) {
        remove(note.getCid());
    }

    public void remove(String cid) {
        dbHelper.getWritableDatabase().delete(NoteTable.tableName, NoteTable.cidColumn + " = ?", new String[] {cid});
    }
}
