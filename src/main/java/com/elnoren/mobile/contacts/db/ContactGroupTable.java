package com.elnoren.mobile.contacts.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The contact groups table; nothing reads it yet.
 */
public class ContactGroupTable extends IdTable {

    public ContactGroupTable() {
        super("tb_contact_group");
    }
}
