/*
 * Describes the SQLite table homeResource for the shared TableDefinition base: its name, eight
 * column names with a matching type for each, and no column defaults.
 */
package com.elnoren.mobile.resource.db;

import com.elnoren.core.db.TableDefinition;

public class HomeResourceTable extends TableDefinition {

    public static final String tableName = "homeResource";

    //---------------资源------------------

     /**
     * 资源分类
     */
    public static final String cataIdColumn = "cataId";
    /**
     * 资源分类名称
     */
    public static final String cataNameColumn = "cataName";

    /**
     * 资源key
     */
    public static final String keyColumn = "key";

    /**
     * 置顶标识
     */
    public static final String topSignColumn = "topSign";
   /**
     * 资源所有者id
     */
    public static final String ownerColumn = "owner";
  /**
     * 资源所属单位id
     */
    public static final String unitIdColumn = "unitId";
    /**
     * 资源排序id
     */
    public static final String resOrderColumn = "resOrder";

    /**
     * 内容
     */
    public static final String contentColumn = "content";
    public static String[] columns = { cataIdColumn, cataNameColumn, keyColumn, topSignColumn, ownerColumn, unitIdColumn, resOrderColumn, contentColumn };


    /**
     * Index-matched with columns, so reordering one array needs the same change in the other. Here
     * topSign (4th) and resOrder (7th) are integer and the rest are text, and each type string
     * starts with a space.
     */
    public static final String[] columnTypes = { " text", " text", " text", " integer", " text",
            " text", " integer", " text" };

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

    /**
     * Returns null where ResourceLogTable returns an array, so this table supplies no defaults
     * array.
     */
    @Override
    public String[] getColumnDefaults() {
        return null;
    }

}
