package com.elnoren.mobile.search.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The search history table; nothing reads it yet.
 */
public class SearchTable extends IdTable {

    public SearchTable() {
        super("tb_search");
    }
}
