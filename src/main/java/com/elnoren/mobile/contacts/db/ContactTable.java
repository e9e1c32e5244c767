package com.elnoren.mobile.contacts.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The contacts table; nothing reads it yet.
 */
public class ContactTable extends IdTable {

    public ContactTable() {
        super("tb_contact");
    }
}
