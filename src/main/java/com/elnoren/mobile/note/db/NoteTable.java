package com.elnoren.mobile.note.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The notes table; nothing reads it yet.
 */
public class NoteTable extends IdTable {

    public NoteTable() {
        super("tb_note");
    }
}
