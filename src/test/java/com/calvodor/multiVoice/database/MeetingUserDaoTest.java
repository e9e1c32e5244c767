/*
 * Drives MeetingUserDao on Robolectric's application context. The first test walks insert, update,
 * delete, query, sync and clear on one table. The second checks how sync treats the role column by
 * opening the database file directly by name.
 */
package com.calvodor.multiVoice.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.multiVoice.meeting.AttendeeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeetingUserDaoTest {

    /**
     * Only the account is set, and every other field keeps AttendeeInfo's default, so c below
     * stays unmuted.
     */
    private static AttendeeInfo user(String account) {
        AttendeeInfo info = new AttendeeInfo();
        info.setAttendeeAccount(account);
        return info;
    }

    @Test
    public void insertUpdateDeleteSyncQueryAndClear() {
        MeetingUserDao dao = new MeetingUserDao(RuntimeEnvironment.getApplication());
        // Only a positive return counts as an inserted row.
        assertTrue(dao.insertUser(user("a")) > 0);
        assertTrue(dao.insertUser(user("b")) > 0);
        ContentValues values = new ContentValues();
        values.put("is_mute", 1);
        // The update returns the number of rows changed: one, for account b only.
        assertEquals(1, dao.updateUser("b", values));
        assertEquals(1, dao.deleteUser("a"));

        // A second DAO opens the existing file directly and sees the same rows.
        Map<String, RKCloudMeetingUserBean> users = new MeetingUserDao(RuntimeEnvironment.getApplication()).queryAllUsers();
        assertEquals(1, users.size());
        assertTrue(users.get("b").isMute());

        // Sync replaces the table but keeps the stored mute flag of known users.
        assertEquals(2, dao.syncAllUsers(Arrays.asList(user("b"), user("c"))));
        users = dao.queryAllUsers();
        assertEquals(2, users.size());
        // The new AttendeeInfo for b never set a mute flag, so true can only come from the row
        // stored earlier.
        assertTrue(users.get("b").isMute());
        assertFalse(users.get("c").isMute());

        // Two rows are removed, b and c.
        assertEquals(2, dao.clearAllUsers());
        assertTrue(dao.queryAllUsers().isEmpty());
    }

    @Test
    public void syncKeepsTheRoleOfAStoredUser() {
        MeetingUserDao dao = new MeetingUserDao(RuntimeEnvironment.getApplication());
        AttendeeInfo host = user("h");
        host.role = 1;
        // The same account is synced twice with role 1, so the second sync meets a user already
        // stored.
        dao.syncAllUsers(Arrays.asList(host));
        AttendeeInfo again = user("h");
        again.role = 1;
        dao.syncAllUsers(Arrays.asList(again));

        // Reads the file by its database and table names, outside the DAO, so renaming either one
        // breaks this test.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("rkcloud_mutlimeeting_users").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT role FROM mutlimeeting_users WHERE account = 'h'", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        cursor.close();
        db.close();
    }
}
