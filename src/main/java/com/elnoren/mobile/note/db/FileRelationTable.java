/*
 * Defines the schema of the file relation table: its name and five text columns, held in parallel
 * arrays and read through the getters.
 */
package com.elnoren.mobile.note.db;

import com.elnoren.core.db.TableDefinition;

/**
 * Which local file and download URL belong to a file's crc and cloud object id.
 */
public class FileRelationTable extends TableDefinition {

    public static final String tableName = "tb_file_relation";
    public static final String urlColumn = "url";
    public static final String localPathColumn = "local_path";
    public static final String crcColumn = "crc";
    public static final String suffixColumn = "suffix";
    public static final String objectidColumn = "objectid";

    /**
     * columns and columnTypes are matched by index, so a new column needs an entry at the same
     * place in both: crc is index 2, with type " text".
     */
    public static final String[] columns = {urlColumn, localPathColumn, crcColumn, suffixColumn, objectidColumn};

    public static final String[] columnTypes = {" text", " text", " text", " text", " text"};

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
