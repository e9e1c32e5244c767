package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.database.ConversationFolderDao;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** zhangsan (1001) makes a conversation folder, edits it, and is refused a second of the same name. */
@RunWith(RobolectricTestRunner.class)
public class CreateConversationFolderActivityTest {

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

    private CreateConversationFolderActivity save(ConversationFolder folder, String name, boolean noDisturb)
            throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateConversationFolderActivity.class);
        intent.putExtra("conversationFolder", folder);
        ActivityController<CreateConversationFolderActivity> controller =
                Robolectric.buildActivity(CreateConversationFolderActivity.class, intent).setup();
        final CreateConversationFolderActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.editGroupName)).setText(name);
        ((android.widget.CompoundButton) screen.findViewById(R.id.cbNoDisturbing)).setChecked(noDisturb);
        ShadowToast.reset();
        screen.findViewById(R.id.btnRight).performClick();
        TestApp.idleUntil(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
        return screen;
    }

    @Test
    public void createsEditsAndRefusesADuplicateName() throws Exception {
        // a name past 16 characters is cut to 16
        CreateConversationFolderActivity screen = save(null, "Physics homework folder", true);
        assertTrue(screen.isFinishing());
        JSONObject held = server.state.getJSONObject("conversationFolders").getJSONArray("1001").getJSONObject(0);
        assertEquals("Physics homework", held.getString("name"));
        assertEquals(1, held.getInt("ignored"));
        ConversationFolder stored = ConversationFolderDao.getInstance(RuntimeEnvironment.getApplication())
                .getById(held.getString("id"));
        assertEquals("Physics homework", stored.getName());

        screen = save(stored, "Physics", false);
        assertTrue(screen.isFinishing());
        assertEquals("Physics", held.getString("name"));
        assertEquals(0, ConversationFolderDao.getInstance(screen).getById(stored.getId()).getIgnored());

        screen = save(null, "Physics", false);
        assertTrue(!screen.isFinishing());
        assertEquals(screen.getString(R.string.folder_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.state.getJSONObject("conversationFolders").getJSONArray("1001").length());
    }
}
