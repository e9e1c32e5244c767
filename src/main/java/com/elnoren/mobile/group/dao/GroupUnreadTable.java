package com.elnoren.mobile.group.dao;

import com.elnoren.mobile.db.IdTable;

/**
 * A group's unread messages; there is one such table per group, each named with this prefix,
 * and an upgrade empties them all.
 */
public class GroupUnreadTable extends IdTable {

    public GroupUnreadTable() {
        super("groupUnreadMessage");
    }
}
