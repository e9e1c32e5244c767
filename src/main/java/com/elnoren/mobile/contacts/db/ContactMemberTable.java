package com.elnoren.mobile.contacts.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The contact group members table; nothing reads it yet.
 */
public class ContactMemberTable extends IdTable {

    public ContactMemberTable() {
        super("tb_contact_member");
    }
}
