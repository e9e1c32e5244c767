/*
 * Creates and upgrades the SQLite store for feedback messages. onCreate builds the single
 * tb_feedback table and inserts one welcome row whose text comes from string resources. onUpgrade
 * drops the table and runs onCreate again, so raising the version discards every stored message.
 * The context is kept in a field because onCreate runs later, on the first database open, and
 * needs it to load the welcome text.
 */
package com.elnoren.mobile.feedback.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elnoren.mobile.R;

/**
 * @Description: 消息回馈
 */
public class FeedbackDbHelper extends SQLiteOpenHelper {

    private static final String TAG = FeedbackDbHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "db_feedback";
    private static final int DATABASE_VERSION = 1;
    /**
     * Kept for onCreate, which SQLiteOpenHelper calls on the first open rather than inside the
     * constructor.
     */
    private Context context;

    /**
     * Uses the fixed name and version 1; opening an existing database with a higher version makes
     * SQLiteOpenHelper call onUpgrade.
     */
    public FeedbackDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public FeedbackDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public FeedbackDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "inner onCreate called");
        // _id is the local autoincrement key that update matches on; id is a separate message id
        // that may be negative and is not unique here.
        db.execSQL("CREATE TABLE " + "tb_feedback" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER, " +
                "message_type INTEGER, " +
                "media_type INTEGER, " +
                "content TEXT, " +
                "image_url TEXT, " +
                "image_name TEXT, " +
                "owner TEXT, " +
                "school_id INTEGER, " +
                "time INTEGER, " +
                "state INTEGER, " +
                "sign INTEGER, " +
                "info TEXT" +
                ");");
        //add seed data - 初始化欢迎信息
        String feedbackHint = context.getString(R.string.feedback_hint);
        ContentValues values = new ContentValues();
        // Id -1 marks the seed row; getBySchoolAndOwner's query always includes id = -1, so this
        // row appears for every school and owner pair.
        values.put("id", -1);
        values.put("message_type", 2);
        values.put("media_type", 1);
        values.put("content", feedbackHint);
        values.put("time", System.currentTimeMillis());
        values.put("state", 0);
        db.insert("tb_feedback", "id", values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "inner onUpgrade called");
        Log.w(TAG, "Upgrade database from version " + oldVersion + " to " + newVersion
                + " , which will destroy all old data");
        // The drop must come first, because onCreate uses CREATE TABLE without IF NOT EXISTS and
        // would fail on the existing table.
        db.execSQL("DROP TABLE IF EXISTS " + "tb_feedback");
        onCreate(db);
    }
}
