package com.elnoren.mobile.contacts.db;

import com.elnoren.core.db.TableDefinition;

/**
 * The user's contact groups: each row a group id and name that belongs to one logged-in user.
 */
public class ContactGroupTable extends TableDefinition {

    private static final String[] COLUMNS = {"owner", "id", "name"};
    private static final String[] COLUMN_TYPES = {" text", " integer", " text"};

    @Override
    public String getTableName() {
        return "tb_contact_group";
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getPrimaryKeys() {
        return new String[]{"owner", "id"};
    }
}
