package com.elnoren.mobile.resource.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The resource folders table; nothing reads it yet.
 */
public class ResourceFolderTable extends IdTable {

    public ResourceFolderTable() {
        super("tb_resource_folder");
    }
}
