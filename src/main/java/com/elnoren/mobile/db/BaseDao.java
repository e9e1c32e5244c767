package com.elnoren.mobile.db;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.core.db.RowMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the DAOs on the app's databases: holds the database and turns cursors into objects,
 * closing each cursor it reads.
 */
public class BaseDao {

    protected final DatabaseManager dbHelper;

    protected BaseDao(Context context) {
        this(DatabaseManager.getInstance(context));
    }

    protected BaseDao(DatabaseManager dbHelper) {
        this.dbHelper = dbHelper;
    }

    /** The first row, or null when there is none. */
    protected <T> T get(Cursor cursor, RowMapper<T> rowMapper) {
        try {
            return cursor.moveToFirst() ? rowMapper.mapRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    protected <T> List<T> query(Cursor cursor, RowMapper<T> rowMapper) {
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                list.add(rowMapper.mapRow(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    protected boolean exist(Cursor cursor) {
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
