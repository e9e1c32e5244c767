package com.calvodor.multiVoice.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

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

    private static AttendeeInfo user(String account) {
        AttendeeInfo info = new AttendeeInfo();
        info.setAttendeeAccount(account);
        return info;
    }

    @Test
    public void insertUpdateDeleteSyncQueryAndClear() {
        MeetingUserDao dao = new MeetingUserDao(RuntimeEnvironment.getApplication());
        assertTrue(dao.insertUser(user("a")) > 0);
        assertTrue(dao.insertUser(user("b")) > 0);
        ContentValues values = new ContentValues();
        values.put("is_mute", 1);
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
        assertTrue(users.get("b").isMute());
        assertFalse(users.get("c").isMute());

        assertEquals(2, dao.clearAllUsers());
        assertTrue(dao.queryAllUsers().isEmpty());
    }
}
