package com.elnoren.mobile.resource.flower.db;

import com.elnoren.core.db.TableDefinition;

/**
 * The flowers table; nothing reads it yet, so it holds only the id.
 */
public class FlowerTable extends TableDefinition {

    public static final String tableName = "tb_flower";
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
