package com.elnoren.mobile.resource.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The resource metadata table; nothing reads it yet.
 */
public class ResourceMetaTable extends IdTable {

    public ResourceMetaTable() {
        super("tb_resource_meta");
    }
}
