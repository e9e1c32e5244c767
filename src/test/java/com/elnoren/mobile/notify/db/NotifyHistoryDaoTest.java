/*
 * Checks NotifyHistoryDao against a Robolectric application context, where rows are keyed by user,
 * id and target type. Five saves, the last of which repeats the first key with new JSON and a
 * later time, must leave one row per key. The test then reads one row by key, counts and orders
 * one user's rows, and confirms that deleting a key removes it from both findByKey and exists.
 */
package com.elnoren.mobile.notify.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.notify.NotifyHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyHistoryDaoTest {

    /**
     * Sets every field that the DAO keys or orders on; the exists checks below pass null JSON and
     * time 0 because only the key matters there.
     */
    private static NotifyHistory history(String userId, String id, int targetType, String json, long time) {
        NotifyHistory history = new NotifyHistory();
        history.setUserId(userId);
        history.setId(id);
        history.setTargetType(targetType);
        history.setJson(json);
        history.setUpdateTime(time);
        return history;
    }

    @Test
    public void savesOnePerKeyListsByUserAndDeletes() {
        NotifyHistoryDao dao = new NotifyHistoryDao(RuntimeEnvironment.getApplication());
        dao.save(history("u1", "a", 1, "{}", 30));
        dao.save(history("u1", "b", 1, "{}", 10));
        dao.save(history("u1", "a", 2, "{}", 20));
        dao.save(history("u2", "a", 1, "{}", 5));
        // Repeats the key (u1, a, 1), so u1 ends with three rows: (a,1), (b,1) and (a,2); the u2
        // row never appears in u1's lists.
        dao.save(history("u1", "a", 1, "{\"x\":1}", 40));

        assertEquals("{\"x\":1}", dao.findByKey("u1", "a", 1).getJson());
        assertEquals(3, dao.listByUserId("u1").size());
        // The asserts expect ascending update time: b at 10, then (a,2) at 20, then (a,1), which
        // the repeated save raised to 40.
        List<NotifyHistory> ordered = dao.listByUserIdOrdered("u1");
        assertEquals("b", ordered.get(0).getId());
        assertEquals(2, ordered.get(1).getTargetType());
        assertEquals(40, ordered.get(2).getUpdateTime());

        assertTrue(dao.exists(history("u1", "a", 2, null, 0)));
        assertEquals(1, dao.deleteByKey("u1", "a", 2));
        assertNull(dao.findByKey("u1", "a", 2));
        assertFalse(dao.exists(history("u1", "a", 2, null, 0)));
    }
}
