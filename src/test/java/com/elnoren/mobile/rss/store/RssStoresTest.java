/*
 * Tests three RSS stores obtained through getInstance: SiteStore scoped by a channel id,
 * FavoriteStore scoped by a user id, and ActionHistoryStore with no scope argument. The helpers
 * fill only the fields each test reads. Each test saves items, checks counting, ordering, paging
 * and lookups, then removes items and clears the store.
 */
package com.elnoren.mobile.rss.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.mobile.rss.RssActionHistory;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.fanzhou.document.RssFavoriteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RssStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static RssSiteInfo site(String id, String pubData, String title) {
        RssSiteInfo site = new RssSiteInfo();
        site.setId(id);
        site.setPubData(pubData);
        site.setTitle(title);
        return site;
    }

    private static List<String> siteIds(List<RssSiteInfo> sites) {
        return sites.stream().map(RssSiteInfo::getId).collect(Collectors.toList());
    }

    private static RssFavoriteInfo favorite(String newsId, String title) {
        RssFavoriteInfo favorite = new RssFavoriteInfo();
        favorite.setNewsId(newsId);
        favorite.setTitle(title);
        return favorite;
    }

    private static List<String> newsIds(List<RssFavoriteInfo> favorites) {
        return favorites.stream().map(RssFavoriteInfo::getNewsId).collect(Collectors.toList());
    }

    private static RssActionHistory history(long id, String uuid, String owner, int action) {
        RssActionHistory history = new RssActionHistory();
        history.setId(id);
        history.setUuid(uuid);
        history.setOwner(owner);
        history.setAction(action);
        return history;
    }

    @Test
    public void siteStoreSavesListsPagesMarksAndRemovesNews() {
        // Stores are separate per channel id, so chan-2 sees none of chan-1's news.
        SiteStore store = SiteStore.getInstance(context, "chan-1");
        store.save(site("n1", "2024-01-01", "a"));
        store.save(site("n2", "2024-01-03", "b"));
        store.save(site("n3", "2024-01-02", "c"));
        // Saving an existing id replaces the item: the count stays 3 and the title becomes a2.
        assertTrue(store.save(site("n1", "2024-01-04", "a2")));

        assertEquals(3, store.count());
        assertEquals(0, SiteStore.getInstance(context, "chan-2").count());
        // Newest pubData first: n1, updated to the latest value, then n2, then n3.
        assertEquals(Arrays.asList("n1", "n2", "n3"), siteIds(store.listAll()));
        // Page 1 with size 2 skips the first two items, leaving only n3.
        assertEquals(Arrays.asList("n3"), siteIds(store.listPage(1, 2)));
        assertEquals(Arrays.asList("n1", "n2"), siteIds(store.listTop(2)));
        assertEquals("a2", store.findById("n1").getTitle());
        assertNull(store.findById("n9"));

        assertTrue(store.markReadBy("n2", "u1"));
        assertTrue(store.markReadBy("n2", "u2"));
        store.save(site("n2", "2024-01-03", "b2"));
        // Readers are kept across a later save of the same item and read back as one quoted
        // string, joined with a comma and a space.
        assertEquals("\"u1, u2\"", store.findById("n2").getAlreadyReadedUsers());

        assertTrue(store.removeById("n3"));
        assertFalse(store.exists("n3"));
        assertTrue(store.clearAll());
        assertEquals(0, store.count());
    }

    @Test
    public void favoriteStoreSavesListsUpdatesAndRemovesFavorites() {
        FavoriteStore store = FavoriteStore.getInstance(context, "u1");
        store.save(favorite("n1", "a"));
        store.save(favorite("n2", "b"));
        store.save(favorite("n3", "c"));
        assertTrue(store.save(favorite("n1", "a2")));

        assertEquals(3, store.count());
        // Newest first by first insertion: re-saving n1 did not move it ahead of n2 and n3.
        assertEquals(Arrays.asList("n3", "n2", "n1"), newsIds(store.listAll()));
        // Page 1 of size 2 skips n3 and n2, leaving n1.
        assertEquals(Arrays.asList("n1"), newsIds(store.listPage(1, 2)));
        assertEquals("a2", store.findByNewsId("n1").getTitle());
        // With a null first argument, the item to update is found by its news id.
        assertTrue(store.updateInfo(null, favorite("n1", "a3")));
        assertEquals("a3", store.findByNewsId("n1").getTitle());

        // Another user's removal leaves the favourite; its owner's removal deletes it.
        assertTrue(store.removeOwner("n2", "u2"));
        assertTrue(store.exists("n2"));
        assertTrue(store.removeOwner("n2", "u1"));
        assertFalse(store.exists("n2"));

        // Removal by news id ignores owners, unlike removeOwner.
        assertTrue(store.removeByNewsId("n3"));
        assertNull(store.findByNewsId("n3"));
        assertTrue(store.clearAll());
        assertEquals(0, store.count());
    }

    @Test
    public void actionHistoryStoreAddsFindsAndRemovesByOwner() {
        ActionHistoryStore store = ActionHistoryStore.getInstance(context);
        assertTrue(store.add(history(1, "r1", "u1", 1)));
        store.add(history(2, "r2", "u1", 2));
        store.add(history(3, "r1", "u2", 1));

        // Only u1's entries, in the order added, so r2 sits at index 1.
        List<RssActionHistory> mine = store.listByOwner("u1");
        assertEquals(2, mine.size());
        assertEquals("r2", mine.get(1).getUuid());
        assertEquals(2, mine.get(1).getAction());
        // A match needs uuid, owner and action together: r1 for u1 with action 2 is not found.
        assertTrue(store.exists("r1", "u1", 1));
        assertFalse(store.exists("r1", "u1", 2));

        assertTrue(store.remove("r1", "u1", 1));
        assertFalse(store.exists("r1", "u1", 1));
        assertTrue(store.removeById(2));
        assertTrue(store.listByOwner("u1").isEmpty());
        // clearAll empties the whole store, including u2's entry that no remove call touched.
        assertTrue(store.clearAll());
        assertTrue(store.listByOwner("u2").isEmpty());
    }
}
