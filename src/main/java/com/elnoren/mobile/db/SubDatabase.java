package com.elnoren.mobile.db;

import android.content.Context;

/**
 * One of the app's other database files (DatabaseConfig names them with their tables), opened
 * and upgraded as the main one is.
 */
public class SubDatabase extends DatabaseManager {

    public SubDatabase(Context context, String dbName, Class[] tableClasses) {
        this.appContext = context.getApplicationContext();
        this.dbName = dbName;
        this.tableClasses = tableClasses;
    }
}
