package com.elnoren.mobile.note.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The note tags table; nothing reads it yet.
 */
public class NoteTagTable extends IdTable {

    public NoteTagTable() {
        super("tb_note_tag");
    }
}
