/*
 * Describes the table behind ChatGroupHelpDao through the TableDefinition hooks: its name, column
 * names and column types.
 */
package com.elnoren.mobile.chat.database;

import com.elnoren.core.db.TableDefinition;

public class ChatGroupHelpTable extends TableDefinition {
    public static final String tableName = "ChatGroupInfo";
    public static final String idColumn = "id";
    public static final String membersColumn = "members";
    public static final String membersSizeColumn = "members_size";

    /**
     * columns and columnTypes pair up by position, so a new column must be added to both at the
     * same index.
     */
    public static final String[] columns = {
            idColumn,
            membersColumn,
            membersSizeColumn
    };

    public static final String[] columnTypes = {
            " text",
            " text",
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
     * No primary key is declared, so save in the DAO checks for an existing id before it inserts.
     */
    @Override
    public String[] getPrimaryKeys() {
        return null;
    }
}
