/*
 * Stores ChatGroupHelp records in the table named by ChatGroupHelpTable, keyed by the id column.
 * One shared instance, built from the application context, reads through the readable database and
 * writes through the writable database of the inherited dbHelper. The shared rowMapper turns rows
 * into beans and toContentValues turns beans into column values, so both must cover the same three
 * columns. Every write except deleteById locks on the instance, and save runs exists and then
 * update or insert under that lock.
 */
package com.elnoren.mobile.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.chat.bean.ChatGroupHelp;
import com.elnoren.mobile.db.BaseDao;

public class ChatGroupHelpDao extends BaseDao {

    /**
     * Created lazily by getInstance, whose class-level lock keeps two threads from building two
     * instances.
     */
    private static ChatGroupHelpDao instance;

    public static synchronized ChatGroupHelpDao getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context instead of the caller's stops a short-lived Activity
            // from being held by this static field.
            instance = new ChatGroupHelpDao(context.getApplicationContext());
        }
        return instance;
    }

    private ChatGroupHelpDao(Context context) {
        super(context);
    }

    /**
     * Reads id and members as text and members_size as an integer by column name, matching the
     * columns written by toContentValues.
     */
    public static final RowMapper<ChatGroupHelp> rowMapper = new AbstractRowMapper() {
        @Override
        public ChatGroupHelp mapRow(Cursor cursor) throws SQLiteException {
            return toChatGroupHelp(cursor);
        }

        public ChatGroupHelp toChatGroupHelp(Cursor cursor) throws SQLiteException {
            ChatGroupHelp item = new ChatGroupHelp();
            item.setId(getString(cursor, ChatGroupHelpTable.idColumn));
            item.setMembers(getString(cursor, ChatGroupHelpTable.membersColumn));
            item.setMembersSize(getInt(cursor, ChatGroupHelpTable.membersSizeColumn));
            return item;
        }
    };

    public ChatGroupHelp getById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = getIdSelection();
        String[] selectionArgs = {id};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);
        return get(cursor, rowMapper);
    }

    /**
     * True only when at least one row with this id was removed; an unknown id gives false.
     */
    public boolean deleteById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = getIdSelection();
        String[] selectionArgs = {id};
        return db.delete(getTableName(), selection, selectionArgs) > 0;
    }

    public boolean insert(ChatGroupHelp item) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(item);
            // SQLiteDatabase.insert returns -1 on error, so a failed insert yields false.
            return db.insert(getTableName(), null, values) > 0;
        }
    }

    public boolean update(ChatGroupHelp item) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(item);
            String selection = getIdSelection();
            String[] selectionArgs = {item.getId()};
            // Update never creates a row: if no row has the item's id, nothing is written and the
            // result is false.
            return db.update(getTableName(), values, selection, selectionArgs) > 0;
        }
    }

    /**
     * Check and write run under one lock, so two concurrent saves of a new id insert it only once.
     */
    public boolean save(ChatGroupHelp item) {
        synchronized (this) {
            // exists returns false for a null or empty id, so such an item always goes to insert;
            // the synchronized blocks in update and insert reenter this same lock.
            return exists(item.getId()) ? update(item) : insert(item);
        }
    }

    /**
     * Clears every row, and the result is true whatever number of rows were removed.
     */
    public boolean deleteAll(){
        synchronized(this){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(getTableName(), null ,null);
            return true;
        }
    }

    /**
     * The id is written too, so update rewrites the id with the same value it matched on.
     */
    private ContentValues toContentValues(ChatGroupHelp item) {
        ContentValues values = new ContentValues();
        values.put(ChatGroupHelpTable.idColumn, item.getId());
        values.put(ChatGroupHelpTable.membersColumn, item.getMembers());
        values.put(ChatGroupHelpTable.membersSizeColumn, item.getMembersSize());
        return values;
    }

    /**
     * Returns false for a null or empty id without touching the database; otherwise the inherited
     * exist decides from the query cursor.
     */
    public boolean exists(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = getIdSelection();
        String[] selectionArgs = {id};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return ChatGroupHelpTable.tableName;
    }

    /**
     * The id goes in as a bound ? argument, so it is never spliced into the SQL text.
     */
    private String getIdSelection() {
        return ChatGroupHelpTable.idColumn + " = ?";
    }

}
