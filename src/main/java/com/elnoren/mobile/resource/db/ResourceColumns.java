package com.elnoren.mobile.resource.db;

import com.elnoren.core.db.TableDefinition;

/**
 * The "resource" table that ResourceDao reads and writes: one row per owner, cataId and key.
 * _flag is -1 for rows written by replaceAll and not yet synced, 1 for rows to drop at the next
 * sync, 0 otherwise.
 */
public class ResourceColumns extends TableDefinition {

    public static final String tableName = "resource";

    public static final String[] columns = {"owner", "unitId", "cataId", "cataName", "key", "folderId",
            "content", "resOrder", "topSign", "_flag"};

    public static final String[] columnTypes = {" text", " text", " text", " text", " text", " integer",
            " text", " integer", " integer", " integer"};

    public static final String[] columnDefaults = {"", "", "", "", "", " DEFAULT 0", "", " DEFAULT 0",
            " DEFAULT 0", " DEFAULT 0"};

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
    public String[] getColumnDefaults() {
        return columnDefaults;
    }
}
