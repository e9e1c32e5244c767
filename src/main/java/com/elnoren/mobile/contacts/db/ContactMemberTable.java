/*
 * Defines the contact member table: an owner column followed by one column per ContactPersonInfo
 * field.
 */
package com.elnoren.mobile.contacts.db;

import com.elnoren.core.db.TableDefinition;

/**
 * The contacts in the user's groups: one row for each group a contact is in.
 */
public class ContactMemberTable extends TableDefinition {

    /**
     * The order after "owner" matches ContactPersonInfo's fields. Each entry here pairs by index
     * with COLUMN_TYPES, so the two arrays must stay the same length and order.
     */
    private static final String[] COLUMNS = {"owner", "gid", "uid", "puid", "name", "sex", "pic", "fid",
            "dept", "phone", "email", "schoolname", "attentionTime"};
    private static final String[] COLUMN_TYPES = {" text", " integer", " text", " text", " text", " integer",
            " text", " text", " text", " text", " text", " text", " integer"};

    @Override
    public String getTableName() {
        return "tb_contact_member";
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }
}
