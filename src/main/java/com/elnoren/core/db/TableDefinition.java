package com.elnoren.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * A table's schema: its name, its columns with their types (each type starts with a space, e.g.
 * " text") and optional defaults (e.g. " DEFAULT 0"), and its primary key columns.
 */
public abstract class TableDefinition {

    public abstract String getTableName();

    public abstract String[] getColumns();

    public abstract String[] getColumnTypes();

    /** One default clause per column, or null for none. */
    public String[] getColumnDefaults() {
        return null;
    }

    /** The primary key columns, or null for none. */
    public String[] getPrimaryKeys() {
        return null;
    }

    /**
     * Brings an existing table up to this schema by adding the columns it lacks. False when that
     * fails, and the caller then rebuilds the table.
     */
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Set<String> existing = new HashSet<String>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + getTableName() + "\")", null);
            try {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                cursor.close();
            }
            String[] columns = getColumns();
            for (int i = 0; i < columns.length; i++) {
                if (!existing.contains(columns[i])) {
                    db.execSQL("ALTER TABLE \"" + getTableName() + "\" ADD COLUMN "
                            + DbTableUtils.columnDefinition(this, i));
                }
            }
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
