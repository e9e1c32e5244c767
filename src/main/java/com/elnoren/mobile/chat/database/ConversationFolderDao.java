/*
 * Persists ConversationFolder records, keyed by id, in the table described by
 * ConversationFolderTable, through one shared instance that extends BaseUserDao. Reads return
 * beans built by rowMapper, and writes build column values with toContentValues, which covers the
 * same seven columns. replaceAll swaps the whole stored set in one transaction, and save picks
 * update or insert from exists under the instance lock. Reads and deleteById take no lock, while
 * the inserts, updates and bulk deletes lock on the instance.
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
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.dao.BaseUserDao;

import java.util.List;

public class ConversationFolderDao extends BaseUserDao {

    /**
     * Created lazily under the class lock held by getInstance.
     */
    private static ConversationFolderDao instance;

    public static synchronized ConversationFolderDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationFolderDao(context.getApplicationContext());
        }
        return instance;
    }

    private ConversationFolderDao(Context context) {
        super(context);
    }

    /**
     * Maps each column by name: id, name and pid as text, the two times as longs, and level and
     * ignored as ints.
     */
    public static final RowMapper<ConversationFolder> rowMapper = new AbstractRowMapper() {
        @Override
        public ConversationFolder mapRow(Cursor cursor) throws SQLiteException {
            return toConversationFolder(cursor);
        }

        public ConversationFolder toConversationFolder(Cursor cursor) throws SQLiteException {
            ConversationFolder item = new ConversationFolder();
            item.setId(getString(cursor, ConversationFolderTable.idColumn));
            item.setName(getString(cursor, ConversationFolderTable.nameColumn));
            item.setCreateTime(getLong(cursor, ConversationFolderTable.createTimeColumn));
            item.setUpdateTime(getLong(cursor,ConversationFolderTable.updateTimeColumn));
            item.setPid(getString(cursor, ConversationFolderTable.pidColumn));
            item.setLevel(getInt(cursor, ConversationFolderTable.levelColumn));
            item.setIgnored(getInt(cursor,ConversationFolderTable.ignoredColumn));
            return item;
        }
    };

    /**
     * No selection, so every row in the table is returned.
     */
    public List<ConversationFolder> getAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, null, null, null, null, null);
        return query(cursor, rowMapper);
    }

    public ConversationFolder getById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = getIdSelection();
        String[] selectionArgs = {id};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);
        return get(cursor, rowMapper);
    }

    /**
     * True only if a row with this id was removed.
     */
    public boolean deleteById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = getIdSelection();
        String[] selectionArgs = {id};
        return db.delete(getTableName(), selection, selectionArgs) > 0;
    }

    public boolean insert(ConversationFolder item) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(item);
            // A -1 error result from insert becomes false.
            return db.insert(getTableName(), null, values) > 0;
        }
    }
    // Replaces every stored folder with the given list in one transaction
    public boolean replaceAll(List<ConversationFolder> list) {
        // A null list returns false and leaves the stored rows untouched, while an empty list
        // deletes every row and returns true.
        if(list != null){
            synchronized (this) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The delete and all the inserts share one transaction, so a failed insert also
                // undoes the delete and the old folders remain.
                db.beginTransaction();
                boolean result = true;
                try {
                db.delete(getTableName(), null, null);
                for (ConversationFolder item : list) {
                    ContentValues values = toContentValues(item);
                    // Stops at the first failed insert; because setTransactionSuccessful is then
                    // skipped, endTransaction discards everything done so far.
                    if (db.insert(getTableName(), null, values) <= 0) {
                        result = false;
                        break;
                    }
                }
                if(result) {
                    db.setTransactionSuccessful();
                }
                } finally {
                    // Running endTransaction in finally closes the transaction even when an insert
                    // throws.
                    db.endTransaction();
                }
                return result;
            }

        }
        return false;
    }
    public boolean update(ConversationFolder item) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(item);
            String selection = getIdSelection();
            String[] selectionArgs = {item.getId()};
            // False when no row has this id, because update never creates a row.
            return db.update(getTableName(), values, selection, selectionArgs) > 0;
        }
    }

    /**
     * Check and write run under one lock, so concurrent saves of a new id insert it only once.
     */
    public boolean save(ConversationFolder item) {
        synchronized (this) {
            // A null or empty id fails exists and so goes to insert.
            return exists(item.getId()) ? update(item) : insert(item);
        }
    }
    public boolean deleteAllExceptRoot(){
        synchronized(this){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Keeps only the row whose id is the literal ROOT_SYSTEM_MSG, and also rows with a
            // null id, since id != ? is not true for NULL; returns true whatever was removed.
            db.delete(getTableName(), "id!=?",new String[]{"ROOT_SYSTEM_MSG"});
            return true;
        }
    }


    /**
     * Writes all seven columns, id included, matching what rowMapper reads.
     */
    private ContentValues toContentValues(ConversationFolder item) {
        ContentValues values = new ContentValues();
        values.put(ConversationFolderTable.idColumn, item.getId());
        values.put(ConversationFolderTable.nameColumn, item.getName());
        values.put(ConversationFolderTable.createTimeColumn, item.getCreateTime());
        values.put(ConversationFolderTable.updateTimeColumn, item.getUpdateTime());
        values.put(ConversationFolderTable.pidColumn, item.getPid());
        values.put(ConversationFolderTable.levelColumn, item.getLevel());
        values.put(ConversationFolderTable.ignoredColumn, item.getIgnored());
        return values;
    }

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

    /**
     * Matches the name exactly through a bound argument; a null or empty name gives false with no
     * query.
     */
    public boolean existsByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = ConversationFolderTable.nameColumn + " = ?";
        String[] selectionArgs = {name};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return ConversationFolderTable.tableName;
    }

    private String getIdSelection() {
        return ConversationFolderTable.idColumn + " = ?";
    }

}
