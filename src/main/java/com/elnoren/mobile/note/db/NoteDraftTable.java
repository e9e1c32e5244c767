package com.elnoren.mobile.note.db;

import com.elnoren.core.db.TableDefinition;

/**
 * Note drafts, each kept for what it was written about: a type (e.g. a reading note) and the id
 * of the page or chapter it relates to.
 */
public class NoteDraftTable extends TableDefinition {

    public static final String tableName = "tb_note_draft";
    public static final String typeColumn = "type";
    public static final String relateIdColumn = "relateId";
    public static final String contentColumn = "content";
    public static final String updateTimeColumn = "updateTime";

    public static final String[] columns = {typeColumn, relateIdColumn, contentColumn, updateTimeColumn};

    public static final String[] columnTypes = {" integer", " text", " text", " integer"};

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
}
