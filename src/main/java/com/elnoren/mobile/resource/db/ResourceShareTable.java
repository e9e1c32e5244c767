package com.elnoren.mobile.resource.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The resource shares table; nothing reads it yet.
 */
public class ResourceShareTable extends IdTable {

    public ResourceShareTable() {
        super("tb_resource_share");
    }
}
