/*
 * Describes the SQLite table tb_resource_log: eight columns holding a user id, a cataid and a
 * resource key with its JSON, plus update time, top sign, order number and record count. The
 * columns, columnTypes and columnDefaults arrays are index-matched, so the i-th entry of each
 * describes one column.
 */
package com.elnoren.mobile.resource.db;

import com.elnoren.core.db.TableDefinition;

public class ResourceLogTable extends TableDefinition {

    public static final String userIdColumn = "user_id";
    public static final String cataidColumn = "cataid";
    public static final String resourceKeyColumn = "resource_key";
    public static final String resourceJsonColumn = "resource_json";
    public static final String updateTimeColumn = "update_time";
    public static final String topSignColumn = "top_sign";
    public static final String orderNumberColumn = "order_number";
    public static final String recordCountColumn = "record_count";

    public static final String tableName = "tb_resource_log";

    public static final String[] columns = { userIdColumn, cataidColumn,
            resourceKeyColumn, resourceJsonColumn, updateTimeColumn,
            topSignColumn, orderNumberColumn, recordCountColumn };

    public static final String[] columnTypes = { " text", " text", " text", " text", " integer",
            " integer", " integer", " integer" };

    /**
     * The four text columns get only a blank entry, while update_time, top_sign, order_number and
     * record_count carry DEFAULT 0, matching their integer types.
     */
    public static final String[] columnDefaults = { " ", " ", " ", " ", " DEFAULT 0",
            " DEFAULT 0", " DEFAULT 0", " DEFAULT 0" };

    @Override
    public String[] getColumnDefaults() {
        return columnDefaults;
    }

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
