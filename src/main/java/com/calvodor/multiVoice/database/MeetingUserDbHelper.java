/*
 * Opens the SQLite file that holds the attendee table at schema version 1, creating the table when
 * the database is new. getWritableDatabase defers to SQLiteOpenHelper only when the file does not
 * exist yet; an existing file is opened directly, and onCreate is run by hand when its stored
 * version is 0.
 */
package com.calvodor.multiVoice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.calvodor.sdkbase.RKCloudLog;

import java.io.File;

/**
 * 
 * 数据库助手类
 * 
 */
class MeetingUserDbHelper extends SQLiteOpenHelper
{
    private static final String TAG = MeetingUserDbHelper.class.getSimpleName();
    
    private File databaseFile;

    /**
     * 构造方法
     * 
     * @param context
     *            上下文对象
     */
    MeetingUserDbHelper(Context context)
    {
        // The file name and version 1 here must agree with the path lookup below and with
        // newVersion in getWritableDatabase.
        super(context, "rkcloud_mutlimeeting_users", null, 1);

        databaseFile = context.getDatabasePath("rkcloud_mutlimeeting_users");
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.beginTransaction();
        try
        {
            // If the CREATE fails, the error is only logged and the transaction rolls back, so the
            // version stays unchanged.
            db.execSQL(TableUsers.CREATE_TABLE_SQL);
            
            // Setting version 1 inside the transaction stops the next direct open from running
            // onCreate again.
            db.setVersion(1);
            RKCloudLog.i(TAG, "onCreate()--create table success.");
            
            db.setTransactionSuccessful();
           
        }
        catch (Exception e)
        {
            RKCloudLog.w(TAG, "onCreate()--create table error, info=" + e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        
    }

    @Override
    public SQLiteDatabase getWritableDatabase()
    {        
        SQLiteDatabase database = null;
        // A missing file goes through the standard helper path, which creates it and calls
        // onCreate.
        if (!databaseFile.exists())
        {
            database = super.getWritableDatabase();
        }
        else
        {
            // Opened read-write without localized collators. Example: a file at version 1 skips
            // every hook below, one at version 0 runs onCreate, and one above 1 gets no hook at
            // all.
            database = SQLiteDatabase.openDatabase(databaseFile.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            int oldVersion = database.getVersion();
            int newVersion = 1;
            if (oldVersion != newVersion)
            {
                RKCloudLog.i(TAG, String.format("getWritableDatabase() -- oldVersion: %d, newVersion: %d", oldVersion, newVersion));
                if (oldVersion == 0)
                {
                    onCreate(database);
                }
                else if (oldVersion <= newVersion)
                {
                    onUpgrade(database, oldVersion, newVersion);
                }
                
                // Write-ahead logging is only turned on here when the stored version differed from
                // 1, and only on API level 11 or later.
                if (Build.VERSION.SDK_INT >= 11)
                {
                    database.enableWriteAheadLogging(); // add WriteAhead Logging to Android 3.0 or later
                }
            }
        }
        
        return database;
    }

}
