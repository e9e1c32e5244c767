/*
 * Robolectric tests of three chat DAOs, for folders, conversation items and group help records,
 * run against a fresh app database. Before each test the app and the three DAO singletons are
 * reset and user 1001 is logged in, because the conversation item DAO reads and writes only the
 * logged-in user's rows. Each test saves rows, then checks lookups, overwrites of an existing id
 * and the bulk deletes.
 */
package com.elnoren.mobile.chat.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.mobile.Singletons;
import com.elnoren.mobile.chat.bean.ChatGroupHelp;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshApp() {
        // Resetting the app and each DAO's "instance" field keeps one test's rows and DAOs from
        // reaching the next; logIn comes after, so the user is set on the fresh app.
        Singletons.resetApp();
        Singletons.reset(ConversationFolderDao.class, "instance");
        Singletons.reset(ConversationItemDao.class, "instance");
        Singletons.reset(ChatGroupHelpDao.class, "instance");
        logIn("1001");
    }

    /**
     * Switching the logged-in user is how the item test moves between the rows of 1001 and 2002;
     * only the id is set.
     */
    private void logIn(String uid) {
        UserInfo user = new UserInfo();
        user.setId(uid);
        LoginManager.getInstance(context).setUserInfo(user);
    }

    private static ConversationFolder folder(String id, String name) {
        ConversationFolder folder = new ConversationFolder();
        folder.setId(id);
        folder.setName(name);
        // Every folder built here has level 1, so the tests vary only the id and the name.
        folder.setLevel(1);
        return folder;
    }

    private static ConversationItem item(String id, int type, String folderId, int status) {
        ConversationItem item = new ConversationItem();
        item.setId(id);
        item.setType(type);
        item.setFolderId(folderId);
        item.setStatus(status);
        return item;
    }

    @Test
    public void conversationFolders() {
        ConversationFolderDao dao = ConversationFolderDao.getInstance(context);
        // Saving "f1" a second time with a new name replaces the row rather than adding one, so
        // the count stays 2 and the old name no longer matches existsByName.
        assertTrue(dao.save(folder("ROOT_SYSTEM_MSG", "系统")));
        assertTrue(dao.save(folder("f1", "工作")));
        ConversationFolder renamed = folder("f1", "课程");
        assertTrue(dao.save(renamed));

        assertEquals(2, dao.getAll().size());
        assertEquals("课程", dao.getById("f1").getName());
        assertTrue(dao.exists("f1"));
        assertTrue(dao.existsByName("课程"));
        assertFalse(dao.existsByName("工作"));

        // deleteAllExceptRoot keeps the row whose id is "ROOT_SYSTEM_MSG", which can still be
        // removed through deleteById.
        dao.deleteAllExceptRoot();
        assertFalse(dao.exists("f1"));
        assertTrue(dao.exists("ROOT_SYSTEM_MSG"));
        assertTrue(dao.deleteById("ROOT_SYSTEM_MSG"));
        assertNull(dao.getById("ROOT_SYSTEM_MSG"));

        assertTrue(dao.replaceAll(Arrays.asList(folder("a", "A"), folder("b", "B"))));
        assertEquals(2, dao.getAll().size());
        // replaceAll(null) returns false and leaves the two rows, while an empty list succeeds and
        // clears the table, so null and empty are handled differently.
        assertFalse(dao.replaceAll(null));
        assertEquals(2, dao.getAll().size());
        assertTrue(dao.replaceAll(Collections.<ConversationFolder>emptyList()));
        assertTrue(dao.getAll().isEmpty());
    }

    @Test
    public void conversationItemsBelongToTheLoggedInUser() {
        ConversationItemDao dao = ConversationItemDao.getInstance(context);
        // Rows are keyed by id and type: c1, saved again through saveAll, moves from folder f1 to
        // f2 with status 0, while c1 with type 2 is not found.
        assertTrue(dao.save(item("c1", 1, "f1", 1)));
        assertTrue(dao.saveAll(Arrays.asList(item("c2", 1, "0", 1), item("c1", 1, "f2", 0))));
        assertEquals("f2", dao.getByIdAndType("c1", 1).getFolderId());
        assertNull(dao.getByIdAndType("c1", 2));

        // After switching to 2002, none of 1001's rows are visible, and the same id c1 can be
        // saved again as a separate row of 2002.
        logIn("2002");
        assertTrue(dao.getAllForCurrentUser().isEmpty());
        assertNull(dao.getByIdAndType("c1", 1));
        assertTrue(dao.save(item("c1", 1, "f9", 1)));
        assertEquals(1, dao.getAllForCurrentUser().size());

        logIn("1001");
        assertEquals(2, dao.getAllForCurrentUser().size());
        // Trace: c1 gets status 1 in folder f2, so deleteReadInFolders removes it; c2 has status 1
        // and folder "0", which deleteReadUnfiled removes, leaving 1001 no rows.
        assertTrue(dao.updateStatus("c1", 1, 1));
        assertEquals(1, dao.getByIdAndType("c1", 1).getStatus());
        assertTrue(dao.deleteReadInFolders());
        assertNull(dao.getByIdAndType("c1", 1));
        assertTrue(dao.deleteReadUnfiled());
        assertNull(dao.getByIdAndType("c2", 1));

        logIn("2002");
        // deleteByFolderId runs as the logged-in 2002 and removes its one row in f9.
        assertTrue(dao.deleteByFolderId("f9"));
        assertTrue(dao.getAllForCurrentUser().isEmpty());
    }

    @Test
    public void groupHelpRecords() {
        ChatGroupHelpDao dao = ChatGroupHelpDao.getInstance(context);
        ChatGroupHelp help = new ChatGroupHelp();
        help.setId("g1");
        help.setMembers("a,b");
        help.setMembersSize(2);
        // The same object is saved twice, and the second save updates membersSize from 2 to 3
        // under id g1.
        assertTrue(dao.save(help));
        help.setMembersSize(3);
        assertTrue(dao.save(help));
        assertEquals(3, dao.getById("g1").getMembersSize());
        assertTrue(dao.exists("g1"));
        assertFalse(dao.exists(""));
        assertTrue(dao.deleteById("g1"));
        // A second delete of the same id returns false because no row matched, while deleteAll
        // after the re-save returns true.
        assertFalse(dao.deleteById("g1"));
        dao.save(help);
        assertTrue(dao.deleteAll());
        assertNull(dao.getById("g1"));
    }
}
