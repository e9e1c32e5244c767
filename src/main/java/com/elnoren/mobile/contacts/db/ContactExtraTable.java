package com.elnoren.mobile.contacts.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The contacts' extra data table; nothing reads it yet.
 */
public class ContactExtraTable extends IdTable {

    public ContactExtraTable() {
        super("tb_contact_extra");
    }
}
