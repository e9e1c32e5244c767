/*
 * Declares the conversation item table used by ConversationItemDao: its name, eight columns and
 * their SQL types, returned through the TableDefinition overrides.
 */
package com.elnoren.mobile.chat.database;

import com.elnoren.core.db.TableDefinition;

public class ConversationItemTable extends TableDefinition {
    public static final String tableName = "ConversationItem";
    public static final String idColumn = "id";
    public static final String typeColumn = "type";
    public static final String updateTimeColumn = "update_time";
    public static final String insertTimeColumn = "insert_time";
    /**
     * Holds the folder id as text; when deleting, the DAO groups "0" together with null.
     */
    public static final String folderIdColumn = "folderId";
    public static final String isDelConversationColumn = "isDelConversation";
    public static final String statusColumn = "status";
    /**
     * Filled by the DAO with the current user's uid on every write, and used in its id-and-type
     * selection.
     */
    public static final String uidColumn = "uid";

    /**
     * Entries pair with columnTypes by index: id, folderId and uid are text, and type, the two
     * times, isDelConversation and status are integers.
     */
    public static final String[] columns = {
            idColumn,
            typeColumn,
            updateTimeColumn,
            insertTimeColumn,
            folderIdColumn,
            isDelConversationColumn,
            statusColumn,
            uidColumn
    };

    public static final String[] columnTypes = {
            " text",
            " integer",
            " integer",
            " integer",
            " text",
            " integer",
            " integer",
            " text"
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
     * No primary key is declared, so save in the DAO looks up id, type and uid itself before it
     * inserts.
     */
    @Override
    public String[] getPrimaryKeys() {
        return null;
    }
}
