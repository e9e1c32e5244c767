/*
 * Robolectric tests of contact search against a stub server, logged in by phone and password as
 * 1001. The first test drives ContactSearcher directly: searches by a key go to the server, and
 * after loadContacts has filled the cache a search answers within the call even with the server
 * stopped. The second drives the same search through the contacts tab of the main screen, then
 * follows a tapped contact into the conversation screen.
 */
package com.elnoren.mobile.chat.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.server.StubServer;
import com.fanzhou.task.TaskCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** zhangsan (1001) searches the contacts of the unit. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearcherTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    /**
     * Records the list passed to onPostExecute; contacts stays null until the callback runs, which
     * is what the idleUntil waits poll for.
     */
    private static class Found extends TaskCallback {
        List<ContactPersonInfo> contacts;

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object result) {
            contacts = (List<ContactPersonInfo>) result;
        }
    }

    @Test
    public void searchLoadsByKeyThenFindsInTheCache() throws Exception {
        ContactSearcher searcher = new ContactSearcher(RuntimeEnvironment.getApplication());
        final Found byPhone = new Found();
        // A search by phone number returns the one matching contact, with its name and its
        // description line.
        searcher.searchContacts("13800000002", byPhone);
        TestApp.idleUntil(() -> byPhone.contacts != null);
        assertEquals(1, byPhone.contacts.size());
        assertEquals("李四", byPhone.contacts.get(0).getName());
        assertEquals("示范大学", byPhone.contacts.get(0).getShowDesc());

        // a load by key does not stand for all contacts: another key still finds its own
        final Found byOtherName = new Found();
        // A name key still finds uid 1003 after a different key has been loaded, so that load did
        // not replace a full listing.
        searcher.searchContacts("王", byOtherName);
        TestApp.idleUntil(() -> byOtherName.contacts != null);
        assertEquals(1, byOtherName.contacts.size());
        assertEquals("1003", byOtherName.contacts.get(0).getUid());

        // once all contacts are loaded, the cache answers at once, without the server
        final Found all = new Found();
        searcher.loadContacts(all);
        TestApp.idleUntil(() -> all.contacts != null);
        // Stopping the server shows that the answer comes from the cache: byName.contacts is
        // checked with no idling in between, so the callback must have run inside searchContacts.
        server.stop();
        Found byName = new Found();
        searcher.searchContacts("李", byName);
        assertNotNull(byName.contacts);
        assertEquals("1002", byName.contacts.get(0).getUid());
        // Restarted so that tearDown has a running server to stop.
        server = TestApp.startServer();
    }

    @Test
    public void contactsTabOpensTheConversation() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        // The third child of the tab bar is the contacts tab, and its list is first left to fill
        // with more than one contact.
        bar.getChildAt(2).performClick();
        TestApp.idle();
        final ListView list = (ListView) main.findViewById(R.id.lv_contacts);
        TestApp.idleUntil(() -> list.getAdapter().getCount() > 1);
        ((EditText) main.findViewById(R.id.et_contact_key)).setText("李");
        // Typing a key filters the list to one row, whose text is the name and the description
        // joined by two spaces.
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("李四  示范大学", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("toChatUsername"));
        // The chat screen is built from the started intent; its title shows the contact's name
        // only once that is looked up, so the wait comes before the assertion.
        ActivityController<ChattingActivity> screen = Robolectric.buildActivity(ChattingActivity.class, chat).setup();
        TextView title = (TextView) screen.get().findViewById(R.id.tv_title);
        TestApp.idleUntil(() -> "李四".equals(title.getText().toString()));
        assertEquals("李四", title.getText().toString());
        screen.pause().stop().destroy();
    }
}
