/*
 * Stores note drafts as text in the shared note database, keyed by a type and the id they relate
 * to. Each save inserts a new row stamped with the current time, so drafts for the same key pile
 * up, and getDrafts returns all of their texts with the latest save first.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.note.db.NoteDraftTable;

import java.util.List;

/**
 * Note drafts, kept by type and the id of what they relate to.
 */
public class NoteDraftDao extends NoteBaseDao {

    private static NoteDraftDao instance;

    /**
     * Maps only the content column, so callers get the draft texts without their type, id or time.
     */
    private static final RowMapper<String> contentMapper = new AbstractRowMapper<String>() {
        @Override
        public String mapRow(Cursor cursor) {
            return getString(cursor, NoteDraftTable.contentColumn);
        }
    };

    private NoteDraftDao(Context context) {
        super(context);
    }

    public static synchronized NoteDraftDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDraftDao(context.getApplicationContext());
        }
        return instance;
    }

    /** The texts of the drafts of this type about relateId, newest first. */
    public List<String> getDrafts(int type, String relateId) {
        // The type is bound as a string because query takes only string arguments.
        return query(dbHelper.getReadableDatabase().query(NoteDraftTable.tableName, null,
                NoteDraftTable.typeColumn + " = ? AND " + NoteDraftTable.relateIdColumn + " = ?",
                new String[] {String.valueOf(type), relateId}, null, null,
                NoteDraftTable.updateTimeColumn + " DESC"), contentMapper);
    }

    public boolean saveDraft(int type, String relateId, String content) {
        ContentValues values = new ContentValues();
        values.put(NoteDraftTable.typeColumn, type);
        values.put(NoteDraftTable.relateIdColumn, relateId);
        values.put(NoteDraftTable.contentColumn, content);
        values.put(NoteDraftTable.updateTimeColumn, System.currentTimeMillis());
        // True unless the insert returns -1.
        return dbHelper.getWritableDatabase().insert(NoteDraftTable.tableName, null, values) >= 0;
    }
}
