/*
 * Runs MyReplySearcherActivity against a StubServer started for each test, after logging in a seed
 * account through TestApp. The search test types a keyword, fires the editor's search action,
 * idles until the reply list fills, and compares the adapter items' string forms with what the
 * server holds for that account and keyword. The second test checks that a canceled result from a
 * reply screen leaves the search open.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The seed user zhangsan (p1001) searching the replies he wrote. */
@RunWith(RobolectricTestRunner.class)
public class MyReplySearcherActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before logIn, which signs in through the account service.
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server after each test means the next one starts from fresh server state.
        TestApp.stopServer(server);
    }

    @Test
    public void listsTheUsersRepliesHoldingTheKeyword() throws Exception {
        MyReplySearcherActivity screen = Robolectric.buildActivity(MyReplySearcherActivity.class).setup().get();
        EditText search = (EditText) screen.findViewById(R.id.etSearch);
        search.setText("第三章");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // idle runs the work queued so far. idleUntil then keeps idling until the adapter holds at
        // least one row.
        TestApp.idle();
        final ListView list = (ListView) screen.findViewById(R.id.lvReply);
        TestApp.idleUntil(() -> list.getAdapter().getCount() > 0);

        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        // Each item prints as two lines joined by a newline; the items are compared in the order
        // the adapter holds them.
        assertEquals("[复习重点在第三章\n期中复习安排, 第三章的例题很有用\n例题讨论]", rows.toString());
    }

    @Test
    public void aReplyScreenLeftWithBackKeepsTheSearchOpen() throws Exception {
        MyReplySearcherActivity screen = Robolectric.buildActivity(MyReplySearcherActivity.class).setup().get();
        // The request code is passed as given. A canceled result with no data must not finish the
        // search screen.
        screen.onActivityResult(0xff25, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
    }
}
