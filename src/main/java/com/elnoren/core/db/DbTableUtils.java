/*
 * Turns a TableDefinition into SQL: column clauses joined into CREATE TABLE, drop-and-create for a
 * reset, and sqlite_master counts for existence checks. columnDefinition is package-visible
 * because TableDefinition.upgradeTable reuses it for ALTER TABLE ADD COLUMN.
 */
package com.elnoren.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates, resets and looks up tables from their {@link TableDefinition}.
 */
public final class DbTableUtils {

    private DbTableUtils() {
    }

    /**
     * Creates the table under the given name (which may be quoted; null for the definition's own)
     * unless it exists.
     */
    public static void createTable(SQLiteDatabase db, TableDefinition definition, String tableName) {
        // The definition's own name is appended exactly as returned, with no quoting.
        if (tableName == null) {
            tableName = definition.getTableName();
        }
        // Columns {"id","name"}, types {" integer"," text"} and key {"id"} give: CREATE TABLE IF
        // NOT EXISTS books ("id" integer, "name" text, PRIMARY KEY ("id")).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        String[] columns = definition.getColumns();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columnDefinition(definition, i));
        }
        String[] keys = definition.getPrimaryKeys();
        if (keys != null && keys.length > 0) {
            sql.append(", PRIMARY KEY (");
            for (int i = 0; i < keys.length; i++) {
                sql.append(i > 0 ? ", " : "").append('"').append(keys[i]).append('"');
            }
            sql.append(')');
        }
        db.execSQL(sql.append(')').toString());
    }

    /** Drops the table and creates it empty. */
    public static void resetTable(SQLiteDatabase db, TableDefinition definition, String tableName) {
        // Every row is lost; the new table is empty.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        createTable(db, definition, tableName);
    }

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        // The name is bound as a parameter and compared with names as SQLite stores them, so pass
        // it without quotes.
        Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
                new String[] {tableName});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public static boolean hasTablesWithPrefix(SQLiteDatabase db, String prefix) {
        // A LIKE pattern: any '_' or '%' in the prefix also works as a wildcard, and ASCII letters
        // match regardless of case.
        Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name like ?",
                new String[] {prefix + "%"});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    static String columnDefinition(TableDefinition definition, int index) {
        String[] defaults = definition.getColumnDefaults();
        // Each type starts with a space, so the result reads "name" text DEFAULT 0. When defaults
        // are given, the array needs one entry per column.
        return "\"" + definition.getColumns()[index] + "\"" + definition.getColumnTypes()[index]
                + (defaults != null ? defaults[index] : "");
    }
}
