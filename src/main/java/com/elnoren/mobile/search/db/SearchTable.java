package com.elnoren.mobile.search.db;

import com.elnoren.core.db.TableDefinition;

/**
 * The search history table; nothing reads it yet, so it holds only the id.
 */
public class SearchTable extends TableDefinition {

    public static final String tableName = "tb_search";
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
