/*
 * Persists action-history rows (action code, owner, resource type and uuid) in the
 * rss_action_history table of the shared DatabaseHelper database. A single process-wide instance
 * is built lazily by getInstance, and its constructor creates the table before any query runs.
 * Reads map rows through fromCursor. Writes and deletes report success as a boolean taken from the
 * insert row id or the affected-row count. Mutating methods synchronize on the instance, while
 * listByOwner and exists do not.
 */
package com.elnoren.mobile.rss.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.DbTableUtils;
import com.elnoren.mobile.rss.RssActionHistory;

import java.util.ArrayList;
import java.util.List;

public class ActionHistoryStore {
    /**
     * Shared helper from DatabaseHelper.getInstance; every method asks it for a database on each
     * call instead of keeping a handle.
     */
    private DatabaseHelper dbHelper;
    private static ActionHistoryStore instance;

    private ActionHistoryStore(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only getInstance calls this constructor, so table creation runs once per process. A
        // failure is printed and swallowed, and later queries here are not wrapped in try, so
        // their SQL errors reach the caller.
        try {
            DbTableUtils.createTable(db, new RssTables.ActionHistoryTable(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class so two threads cannot both see a null instance and build two
     * stores; only the application context is passed on, so no Activity is held by the singleton.
     */
    public synchronized static ActionHistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new ActionHistoryStore(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns null when the database is closed or the cursor is null, otherwise a list that is
     * empty when the owner has no rows.
     */
    public List<RssActionHistory> listByOwner(String owner) {
        List<RssActionHistory> result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        Cursor cursor = db.query("rss_action_history", null,
                "owner = ?", new String[] { owner }, null, null, null);
        if (cursor == null) {
            return result;
        }

        result = new ArrayList<RssActionHistory>();
        while (cursor.moveToNext()) {
            result.add(fromCursor(cursor));
        }

        cursor.close();

        return result;
    }

    public RssActionHistory fromCursor(Cursor cursor) {
        RssActionHistory rssHistory = new RssActionHistory();
        rssHistory.setId(cursor.getLong(cursor.getColumnIndex("id")));
        rssHistory.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        rssHistory.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
        rssHistory.setType(cursor.getInt(cursor.getColumnIndex("resourceType")));
        rssHistory.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));

        return rssHistory;
    }

    /**
     * The id column is written from the record itself. SQLiteDatabase.insert returns -1 on
     * failure, so only a positive row id counts as success.
     */
    public synchronized boolean add(RssActionHistory id) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("id", id.getId());
        values.put("action", id.getAction());
        values.put("owner", id.getOwner());
        values.put("resourceType", id.getType());
        values.put("uuid", id.getUuid());

        long rtValue = db.insert("rss_action_history", null, values);
        if (rtValue > 0) {
            result = true;
        }

        return result;
    }

    // 判断是否存在记录
    public boolean exists(String uuid, String owner, int action) {
        // True when at least one row matches all three keys; the action int goes in as its decimal
        // string because selection arguments are strings. A closed database or null cursor gives
        // false.
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        Cursor cursor = db.query("rss_action_history", null,
                "uuid = ? and owner = ? and action = ?", new String[] { uuid, owner, String.valueOf(action) },
                null, null, null);
        if (cursor == null) {
            return result;
        }

        result = cursor.getCount() > 0;
        cursor.close();

        return result;
    }

    public synchronized boolean clearAll() {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        // An already empty table also returns false, because delete then reports zero rows.
        int rtValue = db.delete("rss_action_history", null, null);
        if (rtValue > 0) {
            result = true;
        }

        return result;
    }

    public synchronized boolean removeById(long id) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        // The id becomes text by concatenation, e.g. 42 becomes "42"; false means no row had that
        // id.
        int rtValue = db.delete("rss_action_history", "id = ?", new String[] { id + "" });
        if (rtValue > 0) {
            result = true;
        }

        return result;
    }

    public synchronized boolean remove(String uuid, String owner, int action) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        // Every row matching all three keys is deleted, so duplicate records go together in one
        // call.
        int rtValue = db.delete("rss_action_history", "uuid = ? and owner = ? and action = ?",
                new String[] { uuid, owner, action + "" });
        if (rtValue > 0) {
            result = true;
        }

        return result;
    }
}
