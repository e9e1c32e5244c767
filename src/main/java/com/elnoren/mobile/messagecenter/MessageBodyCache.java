/*
 * Keeps message bodies in a local SQLite table keyed by message id. insertBody writes or
 * overwrites the row for a message id, and getBody reads it back into a new MessageBody, or
 * returns null when no row exists. Both methods are synchronized on the cache object.
 */
package com.elnoren.mobile.messagecenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The message bodies loaded before, kept on the device by message id.
 */
public class MessageBodyCache extends SQLiteOpenHelper {
    private static final String TABLE = "message_body";

    public MessageBodyCache(Context context) {
        // Database version 1; onUpgrade does nothing, so raising this number would keep the
        // existing table as it is.
        super(context, "message_body.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msgId as the primary key allows at most one row per message, which insertBody's
        // replace-on-conflict relies on.
        db.execSQL("CREATE TABLE " + TABLE + " (msgId TEXT PRIMARY KEY, cateId INTEGER, typeId INTEGER, body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The cached body of the message, or null. */
    public synchronized MessageBody getBody(String msgId) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "msgId = ?", new String[]{msgId},
                null, null, null);
        try {
            // No row for the id yields null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            MessageBody body = new MessageBody();
            // The id is taken from the argument rather than the cursor, since the query matched it
            // exactly.
            body.setMsgId(msgId);
            body.setCateId(cursor.getInt(cursor.getColumnIndexOrThrow("cateId")));
            body.setTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("typeId")));
            body.setBody(cursor.getString(cursor.getColumnIndexOrThrow("body")));
            return body;
        } finally {
            cursor.close();
        }
    }

    public synchronized void insertBody(MessageBody body) {
        ContentValues values = new ContentValues();
        values.put("msgId", body.getMsgId());
        values.put("cateId", body.getCateId());
        values.put("typeId", body.getTypeId());
        values.put("body", body.getBody());
        // CONFLICT_REPLACE removes an existing row with the same msgId and inserts this one, so
        // saving a message again overwrites all its columns.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
