/*
 * Declares six table schemas that differ only in table name, and each inherits from TableSchema
 * one column named id of type TEXT. TableE, TableB and TableG also publish their names as
 * constants, while the other three return literal names.
 */
package com.elnoren.video.database;

import com.elnoren.core.db.TableDefinition;

/**
 * The tables of ssvideo.db. Nothing reads them yet, so each holds only an id column.
 */
public final class TableSchemas {

    private TableSchemas() {
    }

    /** A table's schema as DatabaseManager reads it: each type starts with a space. */
    public abstract static class TableSchema extends TableDefinition {

        /**
         * These arrays are static and returned as they are, so all six tables share the same two
         * array instances. Writing into a returned array changes the schema of every table.
         */
        static final String[] idColumn = {"id"};
        static final String[] idType = {" TEXT"};

        /**
         * Delegates to getColumns, so a subclass that overrides getColumns changes this result
         * too.
         */
        public String[] getColumnNames() {
            return getColumns();
        }

        @Override
        public String[] getColumns() {
            return idColumn;
        }

        @Override
        public String[] getColumnTypes() {
            return idType;
        }
    }

    public static class TableE extends TableSchema {
        public static final String TABLE_NAME = "TableE";

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    public static class TableB extends TableSchema {
        public static final String TABLE_NAME = "TableB";

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    public static class TableG extends TableSchema {
        public static final String TABLE_NAME = "TableG";

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    public static class PlayListTable extends TableSchema {
        @Override
        public String getTableName() {
            return "play_list";
        }
    }

    public static class VideoCategoryTable extends TableSchema {
        @Override
        public String getTableName() {
            return "video_category";
        }
    }

    public static class PlayRecordTable extends TableSchema {
        @Override
        public String getTableName() {
            return "play_record";
        }
    }
}
