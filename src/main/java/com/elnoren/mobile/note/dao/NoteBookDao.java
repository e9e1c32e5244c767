/*
 * Reads and writes notebooks by cid in the shared note database, mapping only their cid and name.
 * Lookups query by cid and map the row with rowMapper. Saves insert with replace on conflict, so
 * saving an existing cid overwrites that row.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.db.NoteFolderTable;

/**
 * The notebooks kept on the device.
 */
public class NoteBookDao extends NoteBaseDao {

    private static NoteBookDao instance;

    /**
     * Reads just cid and name; every other field of the NoteBook keeps the value a new NoteBook
     * starts with.
     */
    private static final RowMapper<NoteBook> rowMapper = new AbstractRowMapper<NoteBook>() {
        @Override
        public NoteBook mapRow(Cursor cursor) {
            NoteBook book = new NoteBook();
            book.setCid(getString(cursor, NoteFolderTable.cidColumn));
            book.setName(getString(cursor, NoteFolderTable.nameColumn));
            return book;
        }
    };

    private NoteBookDao(Context context) {
        super(context);
    }

    public static synchronized NoteBookDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteBookDao(context.getApplicationContext());
        }
        return instance;
    }

    /** The notebook with this cid, or null. */
    public NoteBook getNoteBook(String cid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return get(db.query(NoteFolderTable.tableName, null, NoteFolderTable.cidColumn + " = ?",
                new String[] {cid}, null, null, null), rowMapper);
    }

    /** Stores the notebook, replacing the one with the same cid. */
    public boolean saveNoteBook(NoteBook book) {
        ContentValues values = new ContentValues();
        values.put(NoteFolderTable.cidColumn, book.getCid());
        values.put(NoteFolderTable.nameColumn, book.getName());
        // With CONFLICT_REPLACE the old row for the cid gives way to one holding only cid and
        // name, so its other columns are not carried over; the result is true unless the insert
        // returns -1.
        return dbHelper.getWritableDatabase().insertWithOnConflict(NoteFolderTable.tableName, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }
}
