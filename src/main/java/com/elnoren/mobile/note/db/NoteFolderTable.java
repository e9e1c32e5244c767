package com.elnoren.mobile.note.db;

import com.elnoren.core.db.TableDefinition;

/**
 * The notebooks kept on the device, by cid.
 */
public class NoteFolderTable extends TableDefinition {

    public static final String tableName = "tb_note_folder";
    public static final String cidColumn = "cid";
    public static final String nameColumn = "name";

    public static final String[] columns = {cidColumn, nameColumn};

    public static final String[] columnTypes = {" text", " text"};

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
