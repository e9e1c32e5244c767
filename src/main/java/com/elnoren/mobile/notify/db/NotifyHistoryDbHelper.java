/*
 * Creates and opens the SQLite database behind the notification history DAO. The one-argument
 * constructor fixes the file name db_notify_history at version 1, and onCreate builds
 * tb_notify_history the first time the file is created.
 */
package com.elnoren.mobile.notify.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotifyHistoryDbHelper extends SQLiteOpenHelper {
    private final static String TAG = NotifyHistoryDbHelper.class.getSimpleName();

    public NotifyHistoryDbHelper(Context context) {
        super(context, "db_notify_history", null, 1);
    }

    public NotifyHistoryDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public NotifyHistoryDbHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * _id is a separate autoincrement key, and the schema makes no column set unique. This is why
     * NotifyHistoryDao.save looks a row up before choosing between insert and update.
     */
    private void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE tb_notify_history ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT, "
                + "target_type INTEGER, "
                + "id TEXT, " + "json TEXT, "
                + "update_time INTEGER " + ");";
        db.execSQL(sql);
    }

    /**
     * Empty, so a higher version number runs no migration and keeps the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
