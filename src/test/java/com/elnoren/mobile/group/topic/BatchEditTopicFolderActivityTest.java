/*
 * Robolectric test of reordering a group's top-level topic folders by drag and saving the new
 * order to the stub server. setUp starts the server, clears the TopicFolderCache singleton and
 * logs in. holder lays the list out so that a view holder exists for a position, and names reads
 * each row's name through it. The test checks that the save button appears only after the drag,
 * then reads the stored sort values.
 */
package com.elnoren.mobile.group.topic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Singletons;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Sorting the top-level folders of group 101 as the seed user zhangsan. */
@RunWith(RobolectricTestRunner.class)
public class BatchEditTopicFolderActivityTest {

    private StubServer server;
    /**
     * Set by the test once the screen is built; holder and names both read it.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // Clears the cache singleton so folders loaded by an earlier test do not replace this
        // server's data.
        Singletons.reset(TopicFolderCache.class, "instance");
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    private RecyclerView.ViewHolder holder(int position) {
        // A measure and a layout at 480 by 800 make the RecyclerView bind its rows; without them
        // findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) holder(i).itemView.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    @Test
    public void aDraggedOrderIsSavedOnTheServer() throws Exception {
        Group group = new Group();
        group.setId("101");
        group.setName("数学教研组");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchEditTopicFolderActivity.class)
                .putExtra("group", (android.os.Parcelable) group);
        BatchEditTopicFolderActivity screen = Robolectric.buildActivity(BatchEditTopicFolderActivity.class, intent).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.rvTopicFolder);
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("[课件, 作业, 讨论]", names().toString());
        // The save button stays hidden until the order changes.
        assertEquals(View.GONE, screen.findViewById(R.id.btnRight).getVisibility());

        // 课件 dragged down two places, one step at a time, as the touch helper reports a drag
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        // Two adjacent moves carry 课件 from position 0 to 2, as a real drag reports it step by
        // step.
        drag.onMove(list, holder(0), holder(1));
        drag.onMove(list, holder(1), holder(2));
        assertEquals("[作业, 讨论, 课件]", names().toString());

        screen.findViewById(R.id.btnRight).performClick();
        TestApp.idleUntil(screen::isFinishing);
        assertEquals("排序成功", ShadowToast.getTextOfLatestToast());
        JSONArray folders = server.state.getJSONObject("groups").getJSONObject("101").getJSONArray("folders");
        // Stored sorts follow the new order: 课件 3, 作业 1, 讨论 2. Index 2 is skipped because it holds
        // a nested folder that is not in this list.
        assertEquals(3, folders.getJSONObject(0).getInt("sort"));
        assertEquals(1, folders.getJSONObject(1).getInt("sort"));
        assertEquals(2, folders.getJSONObject(3).getInt("sort"));
    }
}
