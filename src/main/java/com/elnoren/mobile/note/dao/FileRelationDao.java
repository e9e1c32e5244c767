/*
 * Stores and looks up file relation rows (url, local path, crc, suffix and object id) in a
 * database of their own, apart from the note database. Callers take the single instance, then find
 * or update a row by object id, crc or url, or insert a new one. Reads go through findBy and
 * rowMapper. Writes go through toValues, which sets all five columns, so every update rewrites the
 * whole row.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.db.BaseDao;
import com.elnoren.mobile.db.DatabaseConfig;
import com.elnoren.mobile.db.SubDatabase;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.db.FileRelationTable;

/**
 * The file relations kept in the file database (DatabaseConfig.fileDbName).
 */
public class FileRelationDao extends BaseDao {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static FileRelationDao instance;

    /**
     * Holds no state, so one static mapper serves every query; it reads columns by name, so their
     * order in the table does not matter.
     */
    private static final RowMapper<FileRelation> rowMapper = new AbstractRowMapper<FileRelation>() {
        @Override
        public FileRelation mapRow(Cursor cursor) {
            FileRelation relation = new FileRelation();
            relation.setUrl(getString(cursor, FileRelationTable.urlColumn));
            relation.setLocalPath(getString(cursor, FileRelationTable.localPathColumn));
            relation.setCrc(getString(cursor, FileRelationTable.crcColumn));
            relation.setSuffix(getString(cursor, FileRelationTable.suffixColumn));
            relation.setObjectid(getString(cursor, FileRelationTable.objectidColumn));
            return relation;
        }
    };

    private FileRelationDao(Context context) {
        // The SubDatabase is given only FileRelationTable, so this database holds just that one
        // table.
        super(new SubDatabase(context, DatabaseConfig.fileDbName, new Class[] {FileRelationTable.class}));
    }

    public static synchronized FileRelationDao getInstance(Context context) {
        if (instance == null) {
            instance = new FileRelationDao(context.getApplicationContext());
        }
        return instance;
    }

    public FileRelation findByObjectId(String objectId) {
        return findBy(FileRelationTable.objectidColumn, objectId);
    }

    public FileRelation findByCrc(String crc) {
        return findBy(FileRelationTable.crcColumn, crc);
    }

    public FileRelation findByUrl(String url) {
        return findBy(FileRelationTable.urlColumn, url);
    }

    public void updateByObjectId(FileRelation relation) {
        // The key comes from the relation itself, so these updates can change every field except
        // the one they match on: updateByCrc with a new url rewrites the url of the rows with that
        // crc, but a changed crc would match no row.
        updateBy(FileRelationTable.objectidColumn, relation.getObjectid(), relation);
    }

    public void updateByCrc(FileRelation relation) {
        updateBy(FileRelationTable.crcColumn, relation.getCrc(), relation);
    }

    public void updateByUrl(FileRelation relation) {
        updateBy(FileRelationTable.urlColumn, relation.getUrl(), relation);
    }

    public void insert(FileRelation relation) {
        // A plain insert does not replace a row that has the same url, crc or object id, so
        // inserting twice leaves two rows for that key.
        dbHelper.getWritableDatabase().insert(FileRelationTable.tableName, null, toValues(relation));
    }

    private FileRelation findBy(String column, String value) {
        // The limit "1" makes a key shared by several rows return just one of them, in no set
        // order.
        return get(dbHelper.getReadableDatabase().query(FileRelationTable.tableName, null, column + " = ?",
                new String[] {value}, null, null, null, "1"), rowMapper);
    }

    private void updateBy(String column, String value, FileRelation relation) {
        // Every row whose column equals the value is rewritten, not only the first.
        dbHelper.getWritableDatabase().update(FileRelationTable.tableName, toValues(relation), column + " = ?",
                new String[] {value});
    }

    private static ContentValues toValues(FileRelation relation) {
        ContentValues values = new ContentValues();
        values.put(FileRelationTable.urlColumn, relation.getUrl());
        values.put(FileRelationTable.localPathColumn, relation.getLocalPath());
        values.put(FileRelationTable.crcColumn, relation.getCrc());
        values.put(FileRelationTable.suffixColumn, relation.getSuffix());
        values.put(FileRelationTable.objectidColumn, relation.getObjectid());
        return values;
    }
}
