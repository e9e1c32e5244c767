package com.elnoren.mobile.rss.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.db.DbTableUtils;

/**
 * The one RSS database of the app; the stores create their own tables in it when they start.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "rss.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Creates the quoted table "site" plus the suffix unless it exists. */
    public void createSiteTable(SQLiteDatabase db, String tableSuffix) {
        DbTableUtils.createTable(db, new RssTables.SiteTable(), "\"site" + tableSuffix + "\"");
    }
}
