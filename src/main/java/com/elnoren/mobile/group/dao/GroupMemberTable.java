package com.elnoren.mobile.group.dao;

import com.elnoren.mobile.db.IdTable;

/**
 * The group members table; nothing reads it yet.
 */
public class GroupMemberTable extends IdTable {

    public GroupMemberTable() {
        super("tb_group_member");
    }
}
