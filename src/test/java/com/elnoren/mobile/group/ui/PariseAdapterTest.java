/*
 * Renders one praise item of each of three resourceType values through PariseAdapter and checks
 * the texts each row shows and its unread marker. The items are parsed from a JSON array with the
 * shared JsonHelper and a TypeToken for ArrayList<PariseItem>, as server data would be. The
 * listener records only onMoreClick, which a tap on the row body triggers. That tap also marks the
 * item read and hides its marker.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.PariseItem;
import com.fanzhou.common.JsonHelper;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Praise notices of three kinds, as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class PariseAdapterTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachKindShowsItsRowAndAClickMarksItRead() {
        // isRead 0 shows the rlReadStatus marker and 1 hides it. The second item has empty content
        // and one image entry, which the row shows as a placeholder text and a visible image area.
        List<PariseItem> items = JsonHelper.getInstance().fromJson("["
                + "{\"resourceType\":30001,\"praiserName\":\"李四\",\"isRead\":0,\"circle\":{\"id\":\"101\",\"name\":\"数学教研组\"},"
                + "\"topic\":{\"creatorName\":\"张三\",\"title\":\"\",\"content\":\"期中复习安排\"}},"
                + "{\"resourceType\":30004,\"praiserName\":\"王五\",\"isRead\":1,\"notebook\":{\"name\":\"读书笔记\"},"
                + "\"noteReply\":{\"name\":\"张三\",\"content\":\"\",\"imgData\":[{\"litimg\":\"\"}]}},"
                + "{\"resourceType\":30007,\"praiserName\":\"赵六\",\"desc\":\"收藏并赞了专题\",\"isRead\":0,"
                + "\"special\":{\"name\":\"函数专题\",\"creatorName\":\"张三\"}}]",
                new TypeToken<ArrayList<PariseItem>>() { }.getType());
        PariseAdapter adapter = new PariseAdapter(RuntimeEnvironment.getApplication(), items);
        final List<PariseItem> opened = new ArrayList<>();
        adapter.setListener(new PariseAdapter.OnPariseActionListener() {
            public void onUserClick(PariseItem item) { }
            public void onReplyClick(PariseItem item) { }
            public void onMoreClick(PariseItem item) {
                opened.add(item);
            }
            public void onSourceClick(PariseItem item) { }
        });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View topic = adapter.getView(0, null, parent);
        assertEquals("李四", text(topic, R.id.tvAuthor));
        assertEquals("赞了你的话题", text(topic, R.id.tvAtContent));
        // The creator name and the content are joined by a full-width colon.
        assertEquals("张三：期中复习安排", text(topic, R.id.tvReplyContent));
        assertEquals("来自  数学教研组", text(topic, R.id.tvGroup));
        assertEquals(View.VISIBLE, topic.findViewById(R.id.rlReadStatus).getVisibility());

        View noteReply = adapter.getView(1, null, parent);
        assertEquals("赞了你的回复", text(noteReply, R.id.tvAtContent));
        assertEquals("张三：[图片]", text(noteReply, R.id.tvReplyContent));
        assertEquals("来自  读书笔记", text(noteReply, R.id.tvGroup));
        assertEquals(View.VISIBLE, noteReply.findViewById(R.id.rlReplyImage).getVisibility());
        assertEquals(View.GONE, noteReply.findViewById(R.id.rlReadStatus).getVisibility());

        View special = adapter.getView(2, null, parent);
        assertEquals("收藏并赞了专题", text(special, R.id.tvAtContent));
        assertEquals("函数专题", text(special, R.id.tvReplyContent));
        // For this third kind, the group line shows the special's creator and not a source name.
        assertEquals("张三", text(special, R.id.tvGroup));

        // The tap passes the item to onMoreClick, sets isRead to 1 on the item itself, and hides
        // the marker on the view already built, without another getView.
        special.findViewById(R.id.rlBody).performClick();
        assertEquals(items.get(2), opened.get(0));
        assertEquals(1, items.get(2).getIsRead());
        assertEquals(View.GONE, special.findViewById(R.id.rlReadStatus).getVisibility());
    }
}
