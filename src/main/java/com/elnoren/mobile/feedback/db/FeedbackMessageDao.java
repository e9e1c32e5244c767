/*
 * Reads and writes feedback rows in tb_feedback through one FeedbackDbHelper, mapping each
 * FeedbackMessage property to a column of the same meaning. insert refuses a message whose
 * positive id is already stored, using getById for the check. update finds its row by the local
 * _id, while getById searches the id column. getBySchoolAndOwner returns one conversation together
 * with the seeded welcome row. Read methods close their cursor but leave the database open, and
 * each call asks the helper for the database again.
 */
package com.elnoren.mobile.feedback.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.feedback.FeedbackMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 消息回馈
 */
public class FeedbackMessageDao {

    /**
     * The helper opens the database lazily, on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    private FeedbackDbHelper dbHelper;

    public FeedbackMessageDao(Context context) {
        dbHelper = new FeedbackDbHelper(context);
    }

    /**
     * Returns the new row's _id, -1 if SQLiteDatabase.insert fails, or 0 when message is null or
     * the insert is skipped.
     */
    public int insert(FeedbackMessage message) {
        int retID = 0;
        // An id of 0 or below is always inserted, even when rows with that id exist; a positive id
        // is inserted only if getById finds no row with it. For example, inserting id 42 a second
        // time writes nothing and returns 0.
        if (message != null && (message.getId() <= 0 || getById(message.getId()) == null)) {
            ContentValues values = new ContentValues();
            values.put("id", message.getId());// 消息ID
            values.put("message_type", message.getMessageType());
            values.put("media_type", message.getMediaType());
            values.put("content", message.getContent());
            values.put("image_url", message.getImageUrl());
            values.put("image_name", message.getImageName());
            values.put("owner", message.getOwner());// 所属者ID
            values.put("school_id", message.getSchoolId());
            values.put("time", message.getTime());
            values.put("state", message.getState());// 发送状态
            values.put("sign", message.getSign());// 是否已、未读
            values.put("info", message.getInfo());
            // insert returns the rowid as a long; the cast keeps the low 32 bits, which is the
            // same value while _id stays within the int range.
            retID = (int) dbHelper.getWritableDatabase().insert("tb_feedback", "id", values);
        }
        return retID;
    }

    /**
     * Overwrites every column, including with nulls, in the row whose _id equals message.get_id().
     * Returns the number of rows changed, which is 0 when no row has that _id; a null message
     * throws NullPointerException.
     */
    public int update(FeedbackMessage message) {
        ContentValues values = new ContentValues();
        values.put("id", message.getId());// 消息ID
        values.put("message_type", message.getMessageType());
        values.put("media_type", message.getMediaType());
        values.put("content", message.getContent());
        values.put("image_url", message.getImageUrl());
        values.put("image_name", message.getImageName());
        values.put("owner", message.getOwner());// 所属者ID
        values.put("school_id", message.getSchoolId());
        values.put("time", message.getTime());
        values.put("state", message.getState());// 发送状态
        values.put("sign", message.getSign());
        values.put("info", message.getInfo());
        return dbHelper.getWritableDatabase().update("tb_feedback", values, "_id" + " = ?",
                new String[]{message.get_id() + ""});
    }

    /**
     * Matches the id column, not _id. It returns the first matching row when several share the id
     * (for example several rows with id 0), and null when none matches or the query throws.
     */
    public FeedbackMessage getById(int id) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query("tb_feedback",
                    FeedbackDbContract.FeedbackColumns.PROJECTION,
                    "id" + " = ? ",
                    new String[]{id + ""},
                    null,
                    null,
                    null);

            // A new cursor sits before the first row, so moveToNext moves to the first result.
            if (cursor.moveToNext()) {
                FeedbackMessage message = new FeedbackMessage();
                message.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                message.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
                message.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                message.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                message.setImageName(cursor.getString(cursor.getColumnIndex("image_name")));
                message.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
                // school_id is declared INTEGER but read with getString; SQLite converts the
                // stored number to its text form.
                message.setSchoolId(cursor.getString(cursor.getColumnIndex("school_id")));
                message.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                message.setState(cursor.getInt(cursor.getColumnIndex("state")));
                message.setSign(cursor.getInt(cursor.getColumnIndex("sign")));
                message.setInfo(cursor.getString(cursor.getColumnIndex("info")));
                return message;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the returns inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * Results are in insertion order (_id ascending). If an exception occurs, the list keeps the
     * rows already read, so the method returns an empty or partial list and never null.
     */
    public List<FeedbackMessage> getBySchoolAndOwner(String schoolId, String owner) {
        List<FeedbackMessage> messageList = new ArrayList<FeedbackMessage>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query("tb_feedback",
                    FeedbackDbContract.FeedbackColumns.PROJECTION,
                    "school_id" + " = ? AND " + "owner" + " = ? OR " +
                            "id" + " = -1 ",
                    new String[]{schoolId + "", owner},
                    null,
                    null,
                    "_id" + " ASC");

            while (cursor.moveToNext()) {
                FeedbackMessage message = new FeedbackMessage();
                message.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                message.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
                message.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                message.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                message.setImageName(cursor.getString(cursor.getColumnIndex("image_name")));
                message.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
                message.setSchoolId(cursor.getString(cursor.getColumnIndex("school_id")));
                message.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                message.setState(cursor.getInt(cursor.getColumnIndex("state")));
                message.setSign(cursor.getInt(cursor.getColumnIndex("sign")));
                message.setInfo(cursor.getString(cursor.getColumnIndex("info")));
                messageList.add(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }
}
