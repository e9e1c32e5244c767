/*
 * Defines the notebook table: its name, eleven columns with their types, and cid as primary key,
 * which lets the DAOs' replace-on-conflict saves overwrite a notebook by cid.
 */
package com.elnoren.mobile.note.db;

import com.elnoren.core.db.TableDefinition;

/**
 * The notebooks kept on the device, by cid (see NoteBook for the columns' meaning).
 */
public class NoteFolderTable extends TableDefinition {

    public static final String tableName = "tb_note_folder";
    public static final String cidColumn = "cid";
    public static final String nameColumn = "name";
    /**
     * Parent cid; NoteBookManager treats NULL or empty as a root notebook.
     */
    public static final String pcidColumn = "pcid";
    public static final String openedStateColumn = "openedState";
    /**
     * The DAOs use 0 for synced, 1 for changed here and 2 for deleted here.
     */
    public static final String editStatusColumn = "editStatus";
    public static final String levelColumn = "level";
    public static final String topColumn = "top";
    public static final String sortColumn = "sort";
    public static final String friendsGroupIdsColumn = "friendsGroupIds";
    public static final String circleGroupIdsColumn = "circleGroupIds";
    public static final String introduceColumn = "introduce";

    /**
     * Matched to columnTypes by index, so both arrays must keep the same length of eleven: sort is
     * index 7 and typed " real", so fractional sort values are kept.
     */
    public static final String[] columns = {cidColumn, nameColumn, pcidColumn, openedStateColumn,
            editStatusColumn, levelColumn, topColumn, sortColumn, friendsGroupIdsColumn, circleGroupIdsColumn,
            introduceColumn};

    public static final String[] columnTypes = {" text", " text", " text", " integer", " integer", " integer",
            " integer", " real", " text", " text", " text"};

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
