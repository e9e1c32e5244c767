package com.elnoren.mobile.note.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The note statistics table; nothing reads it yet.
 */
public class NoteStatTable extends IdTable {

    public NoteStatTable() {
        super("tb_note_stat");
    }
}
