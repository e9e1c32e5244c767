package com.elnoren.mobile.group.dao;

import com.elnoren.mobile.db.IdTable;

/**
 * The groups table; nothing reads it yet.
 */
public class GroupTable extends IdTable {

    public GroupTable() {
        super("tb_group");
    }
}
