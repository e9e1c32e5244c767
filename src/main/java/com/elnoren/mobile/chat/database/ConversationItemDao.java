/*
 * Persists ConversationItem records for the user whose uid ApiUrls.getUid reports, and identifies
 * each row by its id and type plus that uid. toContentValues stamps the current uid on every
 * write, and the id-and-type selection adds the same uid, so lookups, updates and deletes by id
 * and type touch only the current user's rows. Bulk helpers delete by folder or by status, and
 * saveAll inserts or updates a list inside one transaction. Every write locks on the single shared
 * instance, and reads do not.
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
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.mobile.dao.BaseUserDao;

import java.util.List;

public class ConversationItemDao extends BaseUserDao {

    private static ConversationItemDao instance;

    public static synchronized ConversationItemDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationItemDao(context.getApplicationContext());
        }
        return instance;
    }

    private ConversationItemDao(Context context) {
        super(context);
    }

    /**
     * The uid column is written on save but is not read back into the bean.
     */
    public static final RowMapper<ConversationItem> rowMapper = new AbstractRowMapper() {
        @Override
        public ConversationItem mapRow(Cursor cursor) throws SQLiteException {
            return toConversationItem(cursor);
        }

        public ConversationItem toConversationItem(Cursor cursor) throws SQLiteException {
            ConversationItem item = new ConversationItem();
            item.setId(getString(cursor, ConversationItemTable.idColumn));
            item.setType(getInt(cursor, ConversationItemTable.typeColumn));
            item.setUpdateTime(getLong(cursor, ConversationItemTable.updateTimeColumn));
            item.setInsertTime(getLong(cursor, ConversationItemTable.insertTimeColumn));
            item.setFolderId(getString(cursor, ConversationItemTable.folderIdColumn));
            item.setStatus(getInt(cursor, ConversationItemTable.statusColumn));
            item.setIsDelConversation(getInt(cursor,ConversationItemTable.isDelConversationColumn));
            return item;
        }
    };

    /**
     * Filters by uid only, so every type and folder belonging to the current user comes back.
     */
    public List<ConversationItem> getAllForCurrentUser() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String uid = ApiUrls.getUid(dbHelper.getContext());
        Cursor cursor = db.query(getTableName(), null, "uid = ?", new String[]{uid}, null, null, null);
        return query(cursor, rowMapper);
    }

    public ConversationItem getByIdAndType(String id, int type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = getIdTypeSelection();
        // The int type is bound as its decimal string; for example, type 2 becomes "2".
        String[] selectionArgs = {id, "" + type};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);
        return get(cursor, rowMapper);
    }

    public boolean deleteByIdAndType(String id, int type) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String selection = getIdTypeSelection();
            String[] selectionArgs = {id, type + ""};
            return db.delete(getTableName(), selection, selectionArgs) > 0;
        }
    }

    /**
     * Removes the current user's items in one folder, returning true if any row went.
     */
    public boolean deleteByFolderId(String folderId) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String uid = ApiUrls.getUid(dbHelper.getContext());
            String selection = "folderId = ? and uid = ?";
            String[] selectionArgs = {folderId,uid};
            return db.delete(getTableName(), selection, selectionArgs) > 0;
        }
    }

    public boolean deleteReadInFolders() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String uid = ApiUrls.getUid(dbHelper.getContext());
            // Deletes the current user's status-1 rows that have a folderId other than "0"; rows
            // whose folderId is "0" or null are left for deleteReadUnfiled.
            String selection = "folderId != ? and folderId is not null and status =1 and uid = " + uid;
            String[] selectionArgs = {"0"};
            return db.delete(getTableName(), selection, selectionArgs) > 0;
        }
    }

    public boolean deleteReadUnfiled() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String uid = ApiUrls.getUid(dbHelper.getContext());
            // Treats a folderId of "0" and a null folderId alike, deleting the current user's
            // status-1 rows in either case.
            String selection = "(folderId = ? or folderId is null) and status = 1 and uid = " + uid;
            String[] selectionArgs = {"0"};
            return db.delete(getTableName(), selection, selectionArgs) > 0;
        }
    }

    // Inserts new items and updates existing ones in one transaction; stops at the first failure
    public boolean saveAll(List<ConversationItem> list) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            boolean result = true;
            try {
            // A null list throws here, before any write, and the finally block still ends the
            // transaction.
            for (ConversationItem item : list) {
                ContentValues values = toContentValues(item);
                // Chooses between insert and update by looking up the item's id and type for the
                // current user. For example, with two items of which one is already stored, the
                // stored one is updated and the other is inserted.
                ConversationItem existItem = getByIdAndType(item.getId(), item.getType());
                if (existItem == null) {
                    if (db.insert(getTableName(), null, values) <= 0) {
                        result = false;
                        break;
                    }
                } else {
                    String selection = getIdTypeSelection();
                    String[] selectionArgs = {item.getId(), "" + item.getType()};
                    if (db.update(getTableName(), values, selection, selectionArgs) <= 0) {
                        result = false;
                        break;
                    }
                }
            }

            // Commits only when every item succeeded; after a break, endTransaction rolls back the
            // earlier writes from this list.
            if(result) {
                db.setTransactionSuccessful();
            }
            } finally {
                db.endTransaction();
            }
            return result;
        }
    }

    public boolean insert(ConversationItem item) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(item);
            return db.insert(getTableName(), null, values) > 0;
        }
    }

    public boolean update(ConversationItem item) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(item);
            String selection = getIdTypeSelection();
            String[] selectionArgs = {item.getId(), "" + item.getType()};
            return db.update(getTableName(), values, selection, selectionArgs) > 0;
        }
    }

    /**
     * Check and write run under one lock, so concurrent saves of a new item insert it only once.
     */
    public boolean save(ConversationItem item) {
        synchronized (this) {
            // An item with a null or empty id fails exists and is inserted.
            return exists(item.getId(), item.getType()) ? update(item) : insert(item);
        }
    }

    public boolean deleteAllExceptSystemFolders(){
        synchronized(this){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Keeps rows whose folderId is either literal, and also rows with a null folderId,
            // since != is not true for NULL. This delete has no uid term, so it covers every
            // user's rows.
            db.delete(getTableName(), "folderId!=? and folderId!=?",new String[]{"ROOT_SYSTEM_MSG","SYSTEM_MSG_FOLDER"});
            return true;
        }
    }

    /**
     * The uid column is filled from ApiUrls.getUid at write time rather than from the item.
     */
    private ContentValues toContentValues(ConversationItem item) {
        ContentValues values = new ContentValues();
        values.put(ConversationItemTable.idColumn, item.getId());
        values.put(ConversationItemTable.typeColumn, item.getType());
        values.put(ConversationItemTable.updateTimeColumn, item.getUpdateTime());
        values.put(ConversationItemTable.insertTimeColumn, item.getInsertTime());
        values.put(ConversationItemTable.folderIdColumn, item.getFolderId());
        values.put(ConversationItemTable.statusColumn, item.getStatus());
        values.put(ConversationItemTable.isDelConversationColumn,item.getIsDelConversation());
        values.put(ConversationItemTable.uidColumn, ApiUrls.getUid(dbHelper.getContext()));
        return values;
    }

    /**
     * Changes only the status column and leaves the other stored fields as they are; false if the
     * current user has no row with this id and type.
     */
    public boolean updateStatus(String id, int type, int status) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ConversationItemTable.statusColumn, status);
            String selection = getIdTypeSelection();
            String[] selectionArgs = {id, type + ""};
            return db.update(getTableName(), values, selection, selectionArgs) > 0;
        }
    }

    /**
     * Returns false for a null or empty id without running a query.
     */
    public boolean exists(String id, int type) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = getIdTypeSelection();
        String[] selectionArgs = {id, "" + type};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return ConversationItemTable.tableName;
    }

    // Rows are scoped to the logged-in user
    private String getIdTypeSelection() {
        // For example, with uid 42 this reads id = ? and type = ? and uid = 42, so only the two
        // placeholders take arguments.
        return ConversationItemTable.idColumn + " = ? and " + ConversationItemTable.typeColumn + " = ? and " + ConversationItemTable.uidColumn + " = " + ApiUrls.getUid(dbHelper.getContext());
    }

}
