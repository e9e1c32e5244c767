package com.elnoren.mobile.note.db;

import com.elnoren.core.db.TableDefinition;

/**
 * The note tags table; nothing reads it yet, so it holds only the id.
 */
public class NoteTagTable extends TableDefinition {

    public static final String tableName = "tb_note_tag";
    public static final String idColumn = "id";

    public static final String[] columns = {idColumn};

    public static final String[] columnTypes = {" text"};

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
