/*
 * Stores remarks in tb_contact_extra of the contact database, one row per owner and puid, through
 * a process-wide singleton.
 */
package com.elnoren.mobile.contacts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.ApiUrls;

/**
 * Keeps the remarks (aliases) the logged-in user gives contacts, by the contact's puid.
 */
public class RemarkManager {

    private static RemarkManager instance;

    private final Context context;

    private RemarkManager(Context context) {
        this.context = context;
    }

    public static synchronized RemarkManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to an activity.
            instance = new RemarkManager(context.getApplicationContext());
        }
        return instance;
    }

    public void updateRemark(String puid, String remark) {
        ContentValues values = new ContentValues();
        // The owner is the logged-in user's uid at call time, so each user's remarks are kept
        // apart.
        values.put("owner", ApiUrls.getUid(context));
        values.put("puid", puid);
        values.put("remark", remark);
        // ContactExtraTable keys rows on (owner, puid), so CONFLICT_REPLACE overwrites an earlier
        // remark for the same contact instead of adding a second row.
        ContactDatabase.get(context).openWritableDatabase()
                .insertWithOnConflict("tb_contact_extra", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
