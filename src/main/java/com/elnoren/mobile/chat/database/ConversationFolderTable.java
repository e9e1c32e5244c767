/*
 * Defines the folder table used by ConversationFolderDao: its name, seven column names and their
 * SQL types, returned through the TableDefinition overrides.
 */
package com.elnoren.mobile.chat.database;

import com.elnoren.core.db.TableDefinition;

public class ConversationFolderTable extends TableDefinition {
    public static final String tableName = "ConversationFolder";
    public static final String idColumn = "id";
    public static final String nameColumn = "name";
    public static final String createTimeColumn = "create_time";
    public static final String updateTimeColumn = "update_time";
    public static final String pidColumn = "pid";
    public static final String levelColumn = "level";
    public static final String ignoredColumn = "ignored";

    /**
     * Order matters, because each entry lines up with the entry at the same index in columnTypes.
     */
    public static final String[] columns = {
            idColumn,
            nameColumn,
            createTimeColumn,
            updateTimeColumn,
            pidColumn,
            levelColumn,
            ignoredColumn
    };

    /**
     * id, name and pid are stored as text; the two times, level and ignored are stored as
     * integers.
     */
    public static final String[] columnTypes = {
            " text",
            " text",
            " integer",
            " integer",
            " text",
            " integer",
            " integer"
    };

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

    /**
     * Returns null, so no primary key is declared; save in the DAO looks up the id before it
     * chooses insert or update.
     */
    @Override
    public String[] getPrimaryKeys() {
        return null;
    }
}
