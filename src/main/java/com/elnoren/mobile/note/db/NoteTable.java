/*
 * Defines the note table: its name, nine columns with their types, and cid as primary key, so
 * saving a note with an existing cid replaces that row.
 */
package com.elnoren.mobile.note.db;

import com.elnoren.core.db.TableDefinition;

/**
 * The notes kept on the device, by cid (see Note for the columns' meaning).
 */
public class NoteTable extends TableDefinition {

    public static final String tableName = "tb_note";
    public static final String cidColumn = "cid";
    public static final String titleColumn = "title";
    public static final String contentColumn = "content";
    public static final String notebookCidColumn = "notebookCid";
    /**
     * NoteManager sets 0 for synced, 1 for changed here, 2 for deleted and 5 for a draft.
     */
    public static final String editStatusColumn = "editStatus";
    public static final String topColumn = "top";
    public static final String sortColumn = "sort";
    public static final String createTimeColumn = "createTime";
    public static final String updateTimeColumn = "updateTime";

    /**
     * Matched to columnTypes by index: sort, at index 6, is " real", and the two times at indexes
     * 7 and 8 are integers holding milliseconds from System.currentTimeMillis.
     */
    public static final String[] columns = {cidColumn, titleColumn, contentColumn, notebookCidColumn,
            editStatusColumn, topColumn, sortColumn, createTimeColumn, updateTimeColumn};

    public static final String[] columnTypes = {" text", " text", " text", " text", " integer", " integer",
            " real", " integer", " integer"};

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }

    @Override
    public String[] getPrimaryKeys() {
        return new String[] {cidColumn};
    }
}
