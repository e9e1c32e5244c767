package com.elnoren.mobile.unit.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The units table; nothing reads it yet.
 */
public class UnitTable extends IdTable {

    public UnitTable() {
        super("tb_unit");
    }
}
