package com.elnoren.mobile.group.dao;

import com.elnoren.mobile.db.IdTable;

/**
 * A topic's replies; there is one such table per topic, each named with this prefix, and an
 * upgrade empties them all.
 */
public class GroupTopicReplyTable extends IdTable {

    public GroupTopicReplyTable() {
        super("group_topic_reply");
    }
}
