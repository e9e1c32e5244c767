package com.elnoren.mobile.db;

import com.elnoren.core.db.TableDefinition;

/**
 * The plainest table: only a text id column. The tables that nothing reads yet have this form.
 */
public abstract class IdTable extends TableDefinition {

    private static final String[] COLUMNS = {"id"};
    private static final String[] COLUMN_TYPES = {" text"};

    private final String tableName;

    protected IdTable(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }
}
