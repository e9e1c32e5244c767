package com.elnoren.mobile.resource.flower.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The flowers table; nothing reads it yet.
 */
public class FlowerTable extends IdTable {

    public FlowerTable() {
        super("tb_flower");
    }
}
