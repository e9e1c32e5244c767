/*
 * Stores and reads per-user notification history rows in the SQLite table tb_notify_history,
 * through a NotifyHistoryDbHelper created with each DAO. Rows are matched by the triple user_id,
 * id and target_type. save combines exists, which runs findByKey, with update or insert, which
 * gives callers an upsert without a unique constraint. The query and write methods catch every
 * exception, print it and return a fallback: -1 for writes, null for a missing row, or an empty or
 * partly filled list.
 */
package com.elnoren.mobile.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.notify.NotifyHistory;

import java.util.ArrayList;
import java.util.List;

public class NotifyHistoryDao {

    private NotifyHistoryDbHelper dbHelper;

    public NotifyHistoryDao(Context context) {
        dbHelper = new NotifyHistoryDbHelper(context);
    }

    public long insert(NotifyHistory notifyHistory) {
        // Stays -1 if building the values or opening the database throws. SQLiteDatabase.insert
        // also returns -1 for a failed insert, so the caller sees the same value in both cases.
        long result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", notifyHistory.getUserId());
            values.put("id", notifyHistory.getId());
            values.put("target_type", notifyHistory.getTargetType());
            values.put("json", notifyHistory.getJson());
            values.put("update_time", notifyHistory.getUpdateTime());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The second argument is the nullColumnHack, which SQLite needs only for a row with no
            // values. Here values always holds five entries, including ones whose value is null.
            result = db.insert("tb_notify_history", "user_id", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long update(NotifyHistory notifyHistory) {
        long result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", notifyHistory.getUserId());
            values.put("id", notifyHistory.getId());
            values.put("target_type", notifyHistory.getTargetType());
            values.put("json", notifyHistory.getJson());
            values.put("update_time", notifyHistory.getUpdateTime());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The key and the new values come from the same object, so the key columns are
            // rewritten with their own values. target_type is bound as a string; the column's
            // INTEGER affinity makes the comparison numeric. The call returns the count of changed
            // rows, which is 0 when no row matches.
            result = db.update("tb_notify_history", values,
                    "user_id = ? AND id = ? AND target_type = ? ", new String[]{
                            notifyHistory.getUserId(), notifyHistory.getId(),
                            notifyHistory.getTargetType() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<NotifyHistory> listByUserId(String userId) {
        List<NotifyHistory> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // With no orderBy, the order of rows is left to SQLite. listByUserIdOrdered is the
            // sorted variant.
            cursor = db.query("tb_notify_history", NotifyHistoryContract.Table.COLUMNS, "user_id = ? ", new String[]{userId}, null, null, null);
            while (cursor.moveToNext()) {
                NotifyHistory notifyHistory = new NotifyHistory();
                // Column positions are looked up by name for each row, so they do not depend on
                // the order of NotifyHistoryContract.Table.COLUMNS.
                notifyHistory.setUserId(cursor.getString(cursor
                        .getColumnIndex("user_id")));
                notifyHistory.setId(cursor.getString(cursor
                        .getColumnIndex("id")));
                notifyHistory.setTargetType(cursor.getInt(cursor
                        .getColumnIndex("target_type")));
                notifyHistory.setJson(cursor.getString(cursor
                        .getColumnIndex("json")));
                notifyHistory.setUpdateTime(cursor.getLong(cursor
                        .getColumnIndex("update_time")));
                result.add(notifyHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when reading a row throws partway. In
            // that case the rows read so far are still returned.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public NotifyHistory findByKey(String userId, String id, int targetType) {
        NotifyHistory result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("tb_notify_history", NotifyHistoryContract.Table.COLUMNS,
                    "user_id = ? AND id = ? AND target_type = ? ", new String[]{
                            userId, id, targetType + ""}, null, null, null);
            // If several rows share the key, each pass overwrites result, so the last row the
            // cursor returns wins. With no match, result stays null.
            while (cursor.moveToNext()) {
                result = new NotifyHistory();
                result.setUserId(cursor.getString(cursor
                        .getColumnIndex("user_id")));
                result.setId(cursor.getString(cursor.getColumnIndex("id")));
                result.setTargetType(cursor.getInt(cursor
                        .getColumnIndex("target_type")));
                result.setJson(cursor.getString(cursor.getColumnIndex("json")));
                result.setUpdateTime(cursor.getLong(cursor
                        .getColumnIndex("update_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public int deleteByKey(String userId, String id, int targetType) {
        int result = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Returns the number of rows removed: 0 when nothing matches, or -1 if the call
            // throws.
            result = db.delete("tb_notify_history",
                    "user_id = ? AND id = ? AND target_type = ? ", new String[]{
                            userId, id, targetType + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<NotifyHistory> listByUserIdOrdered(String userId) {
        List<NotifyHistory> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Sorts by update_time ascending, so the oldest update comes first. The order of rows
            // with equal times is left to SQLite.
            cursor = db.query("tb_notify_history", NotifyHistoryContract.Table.COLUMNS,
                    "user_id = ?", new String[]{userId}, null, null,
                    "update_time asc");
            while (cursor.moveToNext()) {
                NotifyHistory notifyHistory = new NotifyHistory();
                notifyHistory.setUserId(cursor.getString(cursor
                        .getColumnIndex("user_id")));
                notifyHistory.setId(cursor.getString(cursor
                        .getColumnIndex("id")));
                notifyHistory.setTargetType(cursor.getInt(cursor
                        .getColumnIndex("target_type")));
                notifyHistory.setJson(cursor.getString(cursor
                        .getColumnIndex("json")));
                notifyHistory.setUpdateTime(cursor.getLong(cursor
                        .getColumnIndex("update_time")));
                result.add(notifyHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public Boolean exists(NotifyHistory notes) {
        // This boxed value is never null here: it starts false and becomes true only when
        // findByKey returns a row. A failed query inside findByKey also returns null, so it reads
        // as not found.
        Boolean result = false;
        NotifyHistory obj = findByKey(notes.getUserId(), notes.getId(),
                notes.getTargetType());
        if (obj != null) {
            result = true;
        }
        return result;
    }

    /**
     * Looks up the key first, then updates the matching row or inserts a new one. A null argument
     * does nothing, and the result of the write is discarded.
     */
    public void save(NotifyHistory notes) {
        if (notes != null) {
            if (exists(notes)) {
                update(notes);
            } else {
                insert(notes);
            }
        }
    }

}
