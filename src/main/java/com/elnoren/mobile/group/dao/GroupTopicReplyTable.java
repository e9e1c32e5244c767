package com.elnoren.mobile.group.dao;

import com.elnoren.core.db.TableDefinition;

/**
 * A topic's replies; there is one such table per topic, each named with this prefix, and an upgrade empties them all.
 */
public class GroupTopicReplyTable extends TableDefinition {

    public static final String tableName = "group_topic_reply";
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
