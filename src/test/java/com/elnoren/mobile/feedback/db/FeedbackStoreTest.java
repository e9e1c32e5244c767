/*
 * Checks the local feedback store: the DAO that keeps feedback messages beside a seeded welcome
 * message, and the preferences that keep feedback counters apart for each logged-in user. login
 * sets only a user id on LoginManager, and that id is enough for the preferences to tell users
 * apart.
 */
package com.elnoren.mobile.feedback.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.feedback.FeedbackMessage;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static FeedbackMessage message(int id, String schoolId, String owner, String content) {
        FeedbackMessage message = new FeedbackMessage();
        message.setId(id);
        message.setSchoolId(schoolId);
        message.setOwner(owner);
        message.setContent(content);
        return message;
    }

    private void login(String uid) {
        UserInfo user = new UserInfo();
        user.setId(uid);
        LoginManager.getInstance(context).setUserInfo(user);
    }

    @Test
    public void daoKeepsMessagesBesideTheSeededWelcome() {
        FeedbackMessageDao dao = new FeedbackMessageDao(context);
        // Id -1 is the welcome message, whose content is the feedback_hint string.
        assertEquals(context.getString(R.string.feedback_hint), dao.getById(-1).getContent());

        assertTrue(dao.insert(message(5, "10", "u1", "hi")) > 0);
        // A second insert with an id already stored returns 0.
        assertEquals(0, dao.insert(message(5, "10", "u1", "again")));
        dao.insert(message(6, "20", "u1", "other school"));
        FeedbackMessage stored = dao.getById(5);
        stored.setContent("edited");
        stored.setState(1);
        // update returns the number of changed rows and saves both content and state.
        assertEquals(1, dao.update(stored));

        // Filters on school and owner, so id 6 from school 20 is left out while the welcome
        // message is listed first.
        List<FeedbackMessage> list = dao.getBySchoolAndOwner("10", "u1");
        assertEquals(2, list.size());
        assertEquals(-1, list.get(0).getId());
        assertEquals("edited", list.get(1).getContent());
        assertEquals(1, list.get(1).getState());
        assertEquals("10", list.get(1).getSchoolId());
    }

    @Test
    public void prefsKeepValuesPerLoggedInUser() {
        login("u1");
        FeedbackPrefs.setLastLoadId(context, "77");
        FeedbackPrefs.setUnreadCount(context, 3);
        FeedbackPrefs.setReadMarkFailedId(context, 9);

        login("u2");
        // A user with nothing stored reads an empty id and a zero count.
        assertEquals("", FeedbackPrefs.getLastLoadId(context));
        assertEquals(0, FeedbackPrefs.getUnreadCount(context));

        login("u1");
        // Switching back finds the first user's values untouched.
        assertEquals("77", FeedbackPrefs.getLastLoadId(context));
        assertEquals(3, FeedbackPrefs.getUnreadCount(context));
        assertEquals(9, FeedbackPrefs.getReadMarkFailedId(context));
    }
}
