package com.elnoren.mobile.user.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The users table; nothing reads it yet.
 */
public class UserTable extends IdTable {

    public UserTable() {
        super("tb_user");
    }
}
