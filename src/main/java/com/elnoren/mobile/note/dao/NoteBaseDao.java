/*
 * Gives every note DAO built on this class one shared connection to the note database, created on
 * first use.
 */
package com.elnoren.mobile.note.dao;

import android.content.Context;

import com.elnoren.mobile.db.BaseDao;
import com.elnoren.mobile.db.DatabaseConfig;
import com.elnoren.mobile.db.DatabaseManager;
import com.elnoren.mobile.db.SubDatabase;

/**
 * Base of the DAOs on the note database (DatabaseConfig.noteDbName with its noteTables).
 */
class NoteBaseDao extends BaseDao {

    private static DatabaseManager noteDb;

    NoteBaseDao(Context context) {
        super(noteDatabase(context));
    }

    /**
     * Synchronized so that concurrent first calls create only one SubDatabase; the context of any
     * later call is ignored.
     */
    private static synchronized DatabaseManager noteDatabase(Context context) {
        if (noteDb == null) {
            noteDb = new SubDatabase(context, DatabaseConfig.noteDbName, DatabaseConfig.noteTables);
        }
        return noteDb;
    }
}
