/*
 * Gives the shared DatabaseManager for the contact database file, creating it on first use.
 */
package com.elnoren.mobile.contacts.db;

import android.content.Context;

import com.elnoren.mobile.db.DatabaseConfig;
import com.elnoren.mobile.db.DatabaseManager;
import com.elnoren.mobile.db.SubDatabase;

/**
 * The contact database (DatabaseConfig.contactDbName with its contactTables).
 */
public final class ContactDatabase {

    private static DatabaseManager db;

    private ContactDatabase() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one SubDatabase. Later calls
     * return that same instance.
     */
    public static synchronized DatabaseManager get(Context context) {
        if (db == null) {
            db = new SubDatabase(context, DatabaseConfig.contactDbName, DatabaseConfig.contactTables);
        }
        return db;
    }
}
