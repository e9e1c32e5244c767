package com.elnoren.mobile.note.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The note attachments table; nothing reads it yet.
 */
public class NoteAttachTable extends IdTable {

    public NoteAttachTable() {
        super("tb_note_attach");
    }
}
