package com.elnoren.mobile.group.dao;

import com.elnoren.core.db.TableDefinition;

/**
 * A group's unread messages; there is one such table per group, each named with this prefix, and an upgrade empties them all.
 */
public class GroupUnreadTable extends TableDefinition {

    public static final String tableName = "groupUnreadMessage";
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
