/*
 * Redirects database files to a fixed directory on external storage when that storage is mounted,
 * for any SQLite code that resolves paths and opens databases through this context.
 * getDatabasePath creates the directory and an empty file if needed. It falls back to the wrapped
 * context's default path when storage is missing or the file cannot be created, and both
 * openOrCreateDatabase overloads open whatever file it returns.
 */
package com.elnoren.email.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 将数据库文件存放在SD卡上的Context
 */
public class SdCardDatabaseContext extends ContextWrapper {

    public SdCardDatabaseContext(Context base) {
        super(base);
    }

    //在SD卡中创建文件

    @Override
    public File getDatabasePath(String name) {
        //判断是否有SD卡
        boolean sdExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!sdExist) {//如果不存在,
            Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
            return super.getDatabasePath(name);
        } else {//如果存在
            String dbDir = Environment.getExternalStorageDirectory().toString();//存放数据库的目录
            dbDir += "/chaoxingdb";
            String dbPath = dbDir + "/" + name;//数据库路径
            File dirFile = new File(dbDir);
            //目录不存在则创建
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            //数据库文件是否创建成功
            boolean isFileCreateSuccess = false;
            File dbFile = new File(dbPath);
            // SQLite treats an empty file created here as a new database on first open. If mkdirs
            // above failed, createNewFile throws, the exception is only printed, and the default
            // path is used.
            if (!dbFile.exists()) {
                //如果不存在创建
                try {
                    isFileCreateSuccess = dbFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                isFileCreateSuccess = true;
            }
            if (isFileCreateSuccess){
                return dbFile;
            }else {
                return super.getDatabasePath(name);
            }

        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        File dbFile = getDatabasePath(name);
        if (dbFile == null) {
            return super.openOrCreateDatabase(name, mode, factory);
        }
        // The mode and cursor factory arguments are not passed on; the file is opened with a null
        // factory.
        return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        File dbFile = getDatabasePath(name);
        if (dbFile == null) {
            return super.openOrCreateDatabase(name, mode, factory, errorHandler);
        }
        // The error handler argument is likewise not used here.
        return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }
}
