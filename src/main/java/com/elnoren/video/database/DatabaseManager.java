/*
 * Creates and migrates the app's SQLite database file "ssvideo.db" at schema version 6. Each
 * table's CREATE statement is built from the column names and types its TableSchemas entry
 * supplies. On upgrade or downgrade, the existing columns of each table are compared with its
 * schema, and ALTER TABLE adds any that are missing. Callers obtain the database through
 * getDatabase, which lazily builds the helper; close depends on that helper already existing.
 */
package com.elnoren.video.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class DatabaseManager {
    private static final String TAG = "System.out";
    /**
     * Stays null until the first getDatabase call, so close must not run before that call.
     */
    private OpenHelper openHelper = null;
    private Context context = null;

    public DatabaseManager(Context context) {
        this.context = context;
    }

    public void createTableG(SQLiteDatabase db) {
        // 创建表语句
        StringBuffer sb = new StringBuffer();
        // Builds a statement such as CREATE TABLE IF NOT EXISTS "name"(col1 TYPE,col2 TYPE), so it
        // does nothing when the table already exists.
        sb.append("CREATE TABLE IF NOT EXISTS \"");
        sb.append(TableSchemas.TableG.TABLE_NAME);
        sb.append("\"(");
        sb.append(buildColumnDefinitions(new TableSchemas.TableG()));
        sb.append(")");

        db.execSQL(sb.toString());
    }

    public void createTableE(SQLiteDatabase db) {
        // 创建表语句
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS \"");
        sb.append(TableSchemas.TableE.TABLE_NAME);
        sb.append("\"(");
        sb.append(buildColumnDefinitions(new TableSchemas.TableE()));
        sb.append(")");

        db.execSQL(sb.toString());
    }

    public void createPlayListTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS \"");
        sb.append("play_list");
        sb.append("\"(");
        sb.append(buildColumnDefinitions(new TableSchemas.PlayListTable()));
        sb.append(")");

        db.execSQL(sb.toString());
    }

    public void createVideoCategoryTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS \"");
        sb.append("video_category");
        sb.append("\"(");
        sb.append(buildColumnDefinitions(new TableSchemas.VideoCategoryTable()));
        sb.append(")");

        db.execSQL(sb.toString());
    }

    public void createPlayRecordTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS \"");
        sb.append("play_record");
        sb.append("\"(");
        sb.append(buildColumnDefinitions(new TableSchemas.PlayRecordTable()));
        sb.append(")");

        db.execSQL(sb.toString());
    }

    public void createTableB(SQLiteDatabase db) {
        // 创建表语句
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS \"");
        sb.append(TableSchemas.TableB.TABLE_NAME);
        sb.append("\"(");
        sb.append(buildColumnDefinitions(new TableSchemas.TableB()));
        sb.append(")");

        db.execSQL(sb.toString());
    }

    /**
     * Names and types are concatenated with no separator, so each type string must carry its own
     * leading space: "id" plus " INTEGER" gives "id INTEGER". The loop length comes from the names
     * array, so the types array must be at least as long. Null or empty arrays yield an empty
     * string.
     */
    private String buildColumnDefinitions(TableSchemas.TableSchema table) {
        StringBuffer sb = new StringBuffer();
        String[] columns = table.getColumnNames();
        String[] types = table.getColumnTypes();
        if (columns != null && types != null && columns.length > 0 && types.length > 0) {
            sb.append(columns[0]).append(types[0]);
            for (int i = 1; i < columns.length; i++) {
                sb.append(",").append(columns[i]).append(types[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 判断某张表是否存在
     *
     * @param tableName 表名
     */
    private boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean result = false;

        // Reads the catalog table sqlite_master, so the check sees only tables and ignores views
        // and indexes; tableName is placed inside single quotes.
        String sql = "select name from sqlite_master where type='table' and name = '" + tableName + "'";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    private void addMissingColumns(SQLiteDatabase db, TableSchemas.TableSchema table, String tableName) {

        Cursor columnCursor = null;
        // A null name falls back to the name the schema reports for itself.
        if (tableName == null) {
            tableName = table.getTableName();
        }

        try {
            columnCursor = db.rawQuery("pragma table_info (" + tableName + ")", null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (columnCursor != null) {
            StringBuffer sb = new StringBuffer(" ADD ");
            // Sized from the row count so that every existing column name fits.
            String[] columnsInTable = new String[columnCursor.getCount()];
            int i = 0;
            while (columnCursor.moveToNext()) {
                columnsInTable[i++] = columnCursor.getString(columnCursor.getColumnIndex("name"));
            }
            columnCursor.close();
            String[] columns = table.getColumnNames();
            String[] types = table.getColumnTypes();
            for (i = 0; i < columns.length; i++) {
                String column = columns[i];
                // reset whenever started a new alter statement
                sb.setLength(5); // simply delete the rest

                boolean foundColumn = false;
                // 判断columns数组中的列columnInTable里面是否存在
                for (int j = 0; j < columnsInTable.length; j++) {
                    // The match is exact and case-sensitive, so a schema name that differs only in
                    // letter case counts as missing.
                    if (columnsInTable[j].equals(column)) {
                        foundColumn = true;
                        break;
                    }
                }
                if (!foundColumn) {// 新添加列的列名及对应的类型
                    sb.append(column).append(types[i]);
                    // 动态执行alter语句
                    db.execSQL("ALTER TABLE " + tableName + sb.toString());
                }
            }
        }
    }

    /**
     * Opening a writable database makes SQLiteOpenHelper run onCreate for a new file, or
     * onUpgrade/onDowngrade when the stored version differs from 6.
     */
    public SQLiteDatabase getDatabase() throws SQLException {
        if (openHelper == null) {
            openHelper = new OpenHelper(context, "ssvideo.db");
        }
        return openHelper.getWritableDatabase();
    }

    public void close() {
        openHelper.close();
    }

    private class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public OpenHelper(Context context, String name) {
            // Version 6 is the schema version that the stored database is compared against.
            this(context, name, 6);
        }

        public OpenHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTableE(db);
            createPlayListTable(db);
            createVideoCategoryTable(db);
            createPlayRecordTable(db);
            createTableB(db);
            createTableG(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (tableExists(db, TableSchemas.TableE.TABLE_NAME)) {
                addMissingColumns(db, new TableSchemas.TableE(), null);
            }
            if (tableExists(db, "play_list")) {
                addMissingColumns(db, new TableSchemas.PlayListTable(), null);
            }
            if (tableExists(db, "video_category")) {
                addMissingColumns(db, new TableSchemas.VideoCategoryTable(), null);
            }
            if (tableExists(db, "play_record")) {
                addMissingColumns(db, new TableSchemas.PlayRecordTable(), null);
            }
            if (tableExists(db, TableSchemas.TableG.TABLE_NAME)) {
                addMissingColumns(db, new TableSchemas.TableG(), null);
            }
            if (tableExists(db, TableSchemas.TableB.TABLE_NAME)) {
                addMissingColumns(db, new TableSchemas.TableB(), null);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Overriding this prevents the base class's default downgrade error; a lower version
            // number gets the same column reconciliation as an upgrade.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
