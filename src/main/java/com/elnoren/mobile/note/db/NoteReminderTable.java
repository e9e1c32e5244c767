package com.elnoren.mobile.note.db;

import com.elnoren.mobile.db.IdTable;

/**
 * The note reminders table; nothing reads it yet.
 */
public class NoteReminderTable extends IdTable {

    public NoteReminderTable() {
        super("tb_note_reminder");
    }
}
