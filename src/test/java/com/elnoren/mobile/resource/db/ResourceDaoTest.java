/*
 * Tests ResourceDao on a fresh app, building rows for owner u1 in catalogue 100000001 with res.
 * The first test covers writes, lookups, ordering, top-sign, content updates and deletes. Lists
 * come back by descending order value, and getNextOrder returns one past the highest order. The
 * second test shows that rows written by replaceAll stay hidden until syncByOwner, which also
 * drops stale rows and adds the remote ones.
 */
package com.elnoren.mobile.resource.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.mobile.Singletons;
import com.elnoren.mobile.resource.Resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourceDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ResourceDao dao;

    @Before
    public void freshApp() {
        // Resets the app and the DAO singleton, so getInstance below builds a DAO for this test's
        // application context.
        Singletons.resetApp();
        Singletons.reset(ResourceDao.class, "instance");
        dao = ResourceDao.getInstance(context);
    }

    /**
     * Content is JSON whose name equals the key; cfid 0 means the row is in no folder, as
     * findInFolders shows.
     */
    private static Resource res(String key, long folder, int order, int status) {
        Resource r = new Resource();
        r.setOwner("u1");
        r.setCataid("100000001");
        r.setKey(key);
        r.setCfid(folder);
        r.setContent("{\"name\":\"" + key + "\"}");
        r.setOrder(order);
        r.setStatus(status);
        return r;
    }

    private static List<String> keys(List<Resource> list) {
        List<String> keys = new ArrayList<>();
        for (Resource r : list) {
            keys.add(r.getKey());
        }
        return keys;
    }

    @Test
    public void storesFindsUpdatesAndDeletesAnOwnersResources() {
        assertTrue(dao.replace(res("a", 0, 1, 1)));
        // Same owner, catalogue and key as the row above, so it overwrites it: the stored order
        // becomes 5, not 1.
        assertTrue(dao.replace(res("a", 0, 5, 1)));
        dao.insertAll(Arrays.asList(res("b", 7, 2, 1), res("c", 7, 3, 1)));

        // Sorted by order, highest first: a (5), c (3), b (2).
        assertEquals(Arrays.asList("a", "c", "b"), keys(dao.findByOwner("u1")));
        assertEquals(Arrays.asList("c", "b"), keys(dao.findByFolder("u1", 7)));
        // Only rows with a non-zero folder are returned, so a (cfid 0) is left out.
        assertEquals(Arrays.asList("c", "b"), keys(dao.findInFolders("u1")));
        assertEquals(5, dao.findByKey("u1", "100000001", "a").getOrder());
        assertEquals(Arrays.asList("a", "c", "b"), dao.listKeys("u1", "100000001"));
        // Highest order 5 plus one gives 6.
        assertEquals(6, dao.getNextOrder());

        Resource b = res("b", 7, 9, 1);
        // Raising b's order to 9 puts it above c (3) within folder 7.
        dao.updateOrders(Arrays.asList(b));
        assertEquals(Arrays.asList("b", "c"), keys(dao.findByFolder("u1", 7)));
        // Setting the top sign also lifts c's order to one past the current highest: 9 + 1 = 10.
        assertTrue(dao.updateTopSign("u1", "100000001", "c", 1));
        Resource top = dao.findByKey("u1", "100000001", "c");
        assertEquals(1, top.getTopsign());
        assertEquals(10, top.getOrder());
        b.setContent("{\"name\":\"B\"}");
        assertTrue(dao.updateContent(b));
        assertEquals("{\"name\":\"B\"}", dao.findByKey("u1", "100000001", "b").getContent());

        // Keeps only the given rows already stored for u1: a is, zz is not.
        List<Resource> existing = dao.filterExisting("u1", Arrays.asList(res("a", 0, 0, 1), res("zz", 0, 0, 1)));
        assertEquals(Arrays.asList("a"), keys(existing));

        // Removes b and c together, being every row in folder 7.
        assertTrue(dao.deleteByFolder("u1", 7));
        assertFalse(dao.exists("u1", "100000001", "b"));
        assertTrue(dao.deleteResource("u1", "100000001", "a"));
        assertNull(dao.findByKey("u1", "100000001", "a"));
        // With the table empty, getNextOrder returns 0, not 1.
        assertEquals(0, dao.getNextOrder());
    }

    @Test
    public void syncHidesPendingRowsThenShowsThemAndAppliesRemoteChanges() {
        dao.replace(res("gone", 0, 1, 1));
        Resource dropped = res("dropped", 0, 2, 1);
        // _flag 1 set through replace does not hide the row, as the exists check below shows.
        dropped.set_flag(1);
        dao.replace(dropped);
        dao.replaceAll(Arrays.asList(res("pending", 0, 3, 1)));
        assertFalse("rows written by replaceAll stay hidden until a sync", dao.exists("u1", "100000001", "pending"));
        assertTrue(dao.exists("u1", "100000001", "dropped"));

        // The remote list marks gone with status 0 and adds fresh. Afterwards gone and dropped
        // (absent from the list) are removed, pending becomes visible, and fresh (order 4) sorts
        // above pending (3).
        dao.syncByOwner("u1", Arrays.asList(res("gone", 0, 1, 0), res("fresh", 0, 4, 1)));

        assertEquals(Arrays.asList("fresh", "pending"), keys(dao.findByOwner("u1")));
    }
}
