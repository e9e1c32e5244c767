package com.calvodor.multiVoice.database;

/**
 * The meeting attendees table mutlimeeting_users: one row per attendee account.
 */
final class TableUsers
{
    static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS mutlimeeting_users"
            + " (account TEXT, is_mute INTEGER, role INTEGER)";

    private TableUsers()
    {
    }
}
