/*
 * Describes the three tables of the RSS database as TableDefinition subclasses. Each returns a
 * fixed base name and two parallel arrays, one of column names and one of SQL types. Entry i of
 * columns pairs with entry i of columnTypes, so any added, removed or reordered column must change
 * both arrays at the same index. The names are bases only: DatabaseHelper builds the real site
 * table name by quoting "site" plus a suffix.
 */
package com.elnoren.mobile.rss.store;

import com.elnoren.core.db.TableDefinition;

/**
 * The tables of the RSS database: a site's news ("site" plus a suffix), favourites ("favorite"
 * plus a suffix) and the action history; the columns are those the stores read and write.
 */
public class RssTables {

    /**
     * Fourteen columns. Counting from zero, the integer ones are resourceType at 6, insertTime at
     * 7 and version at 12; the rest are text.
     */
    public static class SiteTable extends TableDefinition {
        public static final String tableName = "site";

        public static final String[] columns = {"newsID", "title", "cover", "pubData", "article",
                "articleLink", "resourceType", "insertTime", "alreadyreadedusers", "source", "sourceUrl",
                "abstract", "version", "reversion"};

        /**
         * Each type string starts with a space; the order must track the columns array above,
         * entry by entry.
         */
        public static final String[] columnTypes = {" text", " text", " text", " text", " text",
                " text", " integer", " integer", " text", " text", " text",
                " text", " integer", " text"};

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

    /**
     * Seventeen columns. Counting from zero, the integer ones are insertTime at 7, resourceType at
     * 8 and version at 16; siteId is text.
     */
    public static class FavoriteTable extends TableDefinition {
        public static final String tableName = "favorite";

        public static final String[] columns = {"cataID", "newsID", "title", "cover", "pubData", "article",
                "abstract", "insertTime", "resourceType", "owner", "author", "isbn", "detailUrl", "source",
                "sourceUrl", "siteId", "version"};

        /**
         * Six text entries, then the entries at 7 and 8 are integer; these line up with insertTime
         * and resourceType above.
         */
        public static final String[] columnTypes = {" text", " text", " text", " text", " text", " text",
                " text", " integer", " integer", " text", " text", " text", " text", " text",
                " text", " text", " integer"};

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

    public static class ActionHistoryTable extends TableDefinition {
        public static final String tableName = "rss_action_history";

        /**
         * Five columns. id, action and resourceType are integers; owner and uuid are text.
         */
        public static final String[] columns = {"id", "action", "owner", "resourceType", "uuid"};

        public static final String[] columnTypes = {" integer", " integer", " text", " integer", " text"};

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
}
