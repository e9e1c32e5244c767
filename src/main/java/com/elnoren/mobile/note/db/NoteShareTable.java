package com.elnoren.mobile.note.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The note shares table; nothing reads it yet.
 */
public class NoteShareTable extends IdTable {

    public NoteShareTable() {
        super("tb_note_share");
    }
}
