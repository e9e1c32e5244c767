/*
 * Robolectric tests of TopicFolderListActivity choosing a target folder, once for moving a folder
 * and once for moving a topic. setUp starts the stub server, clears the TopicFolderCache singleton
 * and logs in. The intent extras name the group, the item being moved and its current folder 课件.
 * Rows are read by binding fresh view holders, and a tapped move button writes to the server and
 * then finishes the screen. The folder test also creates a folder through
 * TopicCreateFolderActivity, feeds its result back and checks the cached folder tree after the
 * move.
 */
package com.elnoren.mobile.group.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Singletons;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Moving folder 第一章 (3, in 课件) of group 101 as the seed user zhangsan. */
@RunWith(RobolectricTestRunner.class)
public class TopicFolderListActivityTest {

    private StubServer server;
    private TopicFolderListActivity screen;
    /**
     * Set by each test once the screen is built; row and names read it.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // Clears the cache singleton so each test starts from this server's folders; the first
        // test later reads the cache to check the tree.
        Singletons.reset(TopicFolderCache.class, "instance");
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    /**
     * Only id and name are set, which is all the screen's folder and mfolder extras carry here.
     */
    private static TopicFolder folder(int id, String name) {
        TopicFolder folder = new TopicFolder();
        folder.setId(id);
        folder.setName(name);
        return folder;
    }

    private RecyclerView.ViewHolder row(int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound for any position, so no layout is needed however
        // many rows there are.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).itemView.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    @Test
    public void makesAFolderThenMovesTheFolderIntoAnother() throws Exception {
        Group group = new Group();
        group.setId("101");
        group.setName("数学教研组");
        // Folder 3 is moved out of folder 1; KEY_OPTION is set to 1 for this folder move.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicFolderListActivity.class)
                .putExtra("group", (android.os.Parcelable) group).putExtra("folder", folder(3, "第一章"))
                .putExtra("mfolder", folder(1, "课件")).putExtra(TopicFolderListFragment.KEY_OPTION, 1);
        screen = Robolectric.buildActivity(TopicFolderListActivity.class, intent).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.rvTopicFolderList);
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // The first row stands for the top level and comes before the three seeded top-level
        // folders.
        assertEquals("[顶层目录, 课件, 作业, 讨论]", names().toString());

        // a new folder, made on the server from the create screen, comes first in the tree
        screen.findViewById(R.id.btnRight).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        ActivityController<TopicCreateFolderActivity> creator = Robolectric.buildActivity(TopicCreateFolderActivity.class, create).setup();
        ((EditText) creator.get().findViewById(R.id.etContent)).setText("资料");
        creator.get().findViewById(R.id.btnOk).performClick();
        TestApp.idleUntil(() -> creator.get().isFinishing());
        shadowOf(screen).receiveResult(create, Activity.RESULT_OK, shadowOf(creator.get()).getResultIntent());
        assertEquals("[顶层目录, 资料, 课件, 作业, 讨论]", names().toString());
        JSONArray folders = server.state.getJSONObject("groups").getJSONObject("101").getJSONArray("folders");
        // The server appends the new folder after the four seeded ones, at index 4, while the list
        // shows it first.
        assertEquals("资料", folders.getJSONObject(4).getString("name"));

        // 课件 opens to show 第一章, the folder being moved, which cannot be picked; back goes up
        row(2).itemView.performClick();
        assertEquals("[第一章]", names().toString());
        // The folder being moved cannot be chosen as its own destination.
        assertFalse(row(0).itemView.findViewById(R.id.btnMove).isEnabled());
        // Back returns to the top level with its five rows.
        screen.onBackPressed();
        assertEquals(5, names().size());

        // Row 3 is now 作业, so 第一章, stored at index 2, gets pid 2.
        row(3).itemView.findViewById(R.id.btnMove).performClick();
        TestApp.idleUntil(() -> screen.isFinishing());
        assertEquals(2, folders.getJSONObject(2).getInt("pid"));
        // In the cached tree 资料 comes first, so index 1 is 课件, now empty, and index 2 is 作业, now
        // holding 第一章.
        TopicFolder root = TopicFolderCache.getInstance().getRootFolder();
        assertTrue(root.getFolders().get(1).getFolders().isEmpty());
        assertEquals("第一章", root.getFolders().get(2).getFolders().get(0).getName());
    }

    @Test
    public void movesATopicIntoAFolder() throws Exception {
        Group group = new Group();
        group.setId("101");
        group.setName("数学教研组");
        com.elnoren.mobile.group.Topic topic = new com.elnoren.mobile.group.Topic();
        topic.setId(501);
        // Only a topic with id 501 and its current folder 课件 are passed; no folder extra or
        // KEY_OPTION.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicFolderListActivity.class)
                .putExtra("group", (android.os.Parcelable) group).putExtra("topic", topic)
                .putExtra("mfolder", folder(1, "课件"));
        screen = Robolectric.buildActivity(TopicFolderListActivity.class, intent).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.rvTopicFolderList);
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // the topic already lies in 课件
        assertFalse(row(1).itemView.findViewById(R.id.btnMove).isEnabled());

        // Row 3 is 讨论, so the group's first stored topic gets folderId 4.
        row(3).itemView.findViewById(R.id.btnMove).performClick();
        TestApp.idleUntil(() -> screen.isFinishing());
        assertEquals(4, server.state.getJSONObject("groups").getJSONObject("101").getJSONArray("topics")
                .getJSONObject(0).getInt("folderId"));
    }
}
