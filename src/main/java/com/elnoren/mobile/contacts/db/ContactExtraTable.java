package com.elnoren.mobile.contacts.db;

import com.elnoren.core.db.TableDefinition;

/**
 * What the user keeps about a contact beside the groups: the remark (alias) given to a puid.
 */
public class ContactExtraTable extends TableDefinition {

    private static final String[] COLUMNS = {"owner", "puid", "remark"};
    private static final String[] COLUMN_TYPES = {" text", " text", " text"};

    @Override
    public String getTableName() {
        return "tb_contact_extra";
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
        return new String[]{"owner", "puid"};
    }
}
