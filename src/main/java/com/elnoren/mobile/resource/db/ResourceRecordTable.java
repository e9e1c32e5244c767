package com.elnoren.mobile.resource.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The resource records table; nothing reads it yet.
 */
public class ResourceRecordTable extends IdTable {

    public ResourceRecordTable() {
        super("tb_resource_record");
    }
}
