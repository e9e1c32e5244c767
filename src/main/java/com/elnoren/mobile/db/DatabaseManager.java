/*
 * Keeps one manager per process that opens the main SQLite file through an inner SQLiteOpenHelper,
 * which is built on first use. On a fresh file each class in tableClasses is instantiated and its
 * table created. On an upgrade or downgrade each existing table migrates itself or is reset, and
 * missing ones are created. After that, tables whose names start with two group prefixes are
 * reset. The open methods retry after 300 ms sleeps when they fail off the main thread. On the
 * main thread they give up and return null.
 */
package com.elnoren.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Looper;

import com.elnoren.core.db.DbTableUtils;
import com.elnoren.core.db.TableDefinition;
import com.elnoren.mobile.group.dao.GroupTopicReplyTable;
import com.elnoren.mobile.group.dao.GroupUnreadTable;

import android.database.SQLException;

public class DatabaseManager {

    /**
     * Created once under getInstance's class lock and never cleared.
     */
    private static DatabaseManager db;

    private OpenHelper openHelper = null;

    protected Context appContext = null;

    /**
     * Protected like tableClasses, so a subclass built through the protected constructor can point
     * the helper at another file and table set before the first open.
     */
    protected String dbName = DatabaseConfig.defaultDbName;

    protected Class[] tableClasses = DatabaseConfig.allTables;

    /**
     * Set to -1 by onCreate and to the old version by onUpgrade or onDowngrade. It stays 0 in a
     * process where neither callback ran.
     */
    public static int currentVersion = 0; //表示数据库版本升级过程中的当前版本

    protected DatabaseManager() {
    }

    private DatabaseManager(Context context) {
        appContext = context.getApplicationContext();
        // Opening here makes any create or upgrade run during the first getInstance call rather
        // than later.
        openWritableDatabase();
    }

    public synchronized static DatabaseManager getInstance(Context context) {
        if (db == null) {
            // Only the application context is kept, so no activity is held by the singleton.
            db = new DatabaseManager(context.getApplicationContext());
        }
        return db;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * 清空以tableName开头的所有表
     */
    private void clearTablesWithPrefix(SQLiteDatabase db, TableDefinition tableDefinition) {
        // The table name followed by % matches the name itself and any longer name, e.g.
        // "groupUnreadMessage" and "groupUnreadMessage_42".
        String sql = "select name from sqlite_master where type='table' and name like '" + tableDefinition.getTableName() + "%';";
        Cursor c = db.rawQuery(sql, null);
        if (c != null) {
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("name"));
                // Each matched name is wrapped in double quotes so it is used as a quoted SQL
                // identifier.
                DbTableUtils.resetTable(db, tableDefinition, String.format("\"%s\"", name));
            }
            c.close();
        }
    }

    public SQLiteDatabase getWritableDatabase() throws SQLException {
        if (openHelper == null) {
            openHelper = new OpenHelper(appContext, dbName);
        }
        // No retry here: a failure to open reaches the caller as an exception.
        return openHelper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() throws SQLException {
        if (openHelper == null) {
            openHelper = new OpenHelper(appContext, dbName);
        }
        return openHelper.getReadableDatabase();
    }

    public SQLiteDatabase openWritableDatabase() {
        if (openHelper == null) {
            openHelper = new OpenHelper(appContext, dbName);
        }

        SQLiteDatabase db = null;

        // Any exception counts as a failure. On the main thread the loop stops after the first
        // failure and returns null. Off it, the loop retries every 300 ms until the open succeeds
        // or the sleep is interrupted.
        while (db == null) {
            try {
                db = openHelper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                //如果不在主线程则sleep 300毫秒后重试
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    break;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    break;
                }
            }
        }

        return db;
    }

    public SQLiteDatabase openReadableDatabase() {
        if (openHelper == null) {
            openHelper = new OpenHelper(appContext, dbName);
        }

        SQLiteDatabase db = null;

        // Only a locked database is retried, by calling this method again after 300 ms. Any other
        // exception propagates, and on the main thread the method returns null.
        try {
            db = openHelper.getReadableDatabase();
        } catch (SQLiteDatabaseLockedException lockedException) {
            lockedException.printStackTrace();

            //如果不在主线程则sleep 300毫秒后重试
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    Thread.sleep(300);
                    db = openReadableDatabase();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return db;
    }

    class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public OpenHelper(Context context, String name) {
            this(context, name, DatabaseConfig.DB_VERSION);
        }

        public OpenHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            currentVersion = -1;
            for (Class tableClass : tableClasses) {
                try {
                    // Casting requires each class to be a TableDefinition. Instantiation errors
                    // are printed and that table is skipped, so the others are still created.
                    TableDefinition definition = (TableDefinition) tableClass.newInstance();
                    //创建表
                    DbTableUtils.createTable(db, definition, definition.getTableName());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            currentVersion = oldVersion;

            //创建表、升级表
            for (Class tableClass : tableClasses) {
                try {
                    TableDefinition definition = (TableDefinition) tableClass.newInstance();
                    //首先检查表存不存在
                    boolean exist = DbTableUtils.tableExists(db, definition.getTableName());
                    //如果存在，则定义表升级
                    if (exist) {
                        // Each definition does its own migration from oldVersion to newVersion. A
                        // false result falls back to DbTableUtils.resetTable for that table.
                        boolean result = definition.upgradeTable(db, oldVersion, newVersion);
                        if (!result) {
                            //如果不成功，则重置此表
                            DbTableUtils.resetTable(db, definition, definition.getTableName());
                        }
                    } else {
                        //不存在则创建表
                        DbTableUtils.createTable(db, definition, definition.getTableName());
                    }

                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }

            //清除群组未读消息
            if (DbTableUtils.hasTablesWithPrefix(db, "groupUnreadMessage")) {
                clearTablesWithPrefix(db, new GroupUnreadTable());
            }

            //帖子回复
            if (DbTableUtils.hasTablesWithPrefix(db, "group_topic_reply")) {
                clearTablesWithPrefix(db, new GroupTopicReplyTable());
            }
        }

        //数据库降级
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The default SQLiteOpenHelper throws on a downgrade. Here the upgrade pass runs
            // instead with oldVersion above newVersion, so each upgradeTable receives that
            // direction too.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // 开启WAL Logging
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // From API 16 the helper's setter is used as well. WAL is also enabled on the
                // connection directly, so the current open gets it. WAL lets reads run alongside a write.
                setWriteAheadLoggingEnabled(true);
                db.enableWriteAheadLogging();
            } else {
                db.enableWriteAheadLogging();
            }
        }
    }

    public void release() {
    }

}
