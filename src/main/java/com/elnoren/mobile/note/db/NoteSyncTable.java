package com.elnoren.mobile.note.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The note sync table; nothing reads it yet.
 */
public class NoteSyncTable extends IdTable {

    public NoteSyncTable() {
        super("tb_note_sync");
    }
}
