/*
 * Robolectric tests of three note list adapters. Each test builds row data as a map of keys,
 * inflates row 0 through getView into a FrameLayout parent, and reads the row's views by ids that
 * ResourceUtil looks up by name. The checks cover the text, colour, visibility and size that each
 * adapter gives those views.
 */
package com.elnoren.reader.note;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.document.HighLightInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnnotationListAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private TextView text(View row, String id) {
        return (TextView) row.findViewById(ResourceUtil.getIdentifier(context, "id", id));
    }

    /**
     * Only the list's size matters, since the rows show counts. The same empty map fills each of
     * the n places.
     */
    private static List<Map<String, Object>> sized(int n) {
        return new ArrayList<>(Collections.nCopies(n, (Map<String, Object>) new HashMap<String, Object>()));
    }

    @Test
    public void noteListRowShowsPageAndAnnotationCounts() {
        Map<String, Object> item = new HashMap<>();
        item.put("pageNum", "12");
        // pageType 6 shows as "正文页" with the page number "12". The two lines and one note give
        // "直线（2）  批注（1）".
        item.put("pageType", 6);
        item.put("lines", sized(2));
        item.put("notes", sized(1));
        NoteListAdapter adapter = new NoteListAdapter(context, Arrays.asList(item),
                ResourceUtil.getIdentifier(context, "layout", "book_note_list_item"));
        // Night mode 1 switches the text to the night_mode_text_color resource, and the thumbnail
        // is hidden.
        adapter.setNightMode(1);
        View row = adapter.getView(0, null, new FrameLayout(context));

        assertEquals("正文页第12页：", text(row, "note_tv_pageNum").getText().toString());
        assertEquals("直线（2）  批注（1）", text(row, "note_tv_noteTypes").getText().toString());
        assertEquals(context.getResources().getColor(ResourceUtil.getIdentifier(context, "color", "night_mode_text_color")),
                text(row, "note_tv_pageNum").getCurrentTextColor());
        assertEquals(View.GONE, row.findViewById(ResourceUtil.getIdentifier(context, "id", "note_iv_thumbnail")).getVisibility());
    }

    @Test
    public void noteTextRowNumbersItsTextTips() {
        // In t_HIGH only the tips of noteType 1 and 2 are shown, numbered by their place in the
        // list plus one. first, at index 1, becomes "2.重点" and second becomes "3.疑问". The noteType
        // 3 item at index 0 gives no tip. The unused third tip view and the type line are hidden.
        HighLightInfo other = new HighLightInfo();
        other.noteType = 3;
        HighLightInfo first = new HighLightInfo();
        first.noteType = 1;
        first.tipText = "重点";
        HighLightInfo second = new HighLightInfo();
        second.noteType = 2;
        second.tipText = "疑问";
        Map<String, Object> item = new HashMap<>();
        item.put("pageType", 9);
        item.put("pageNum", 3);
        item.put("haszoomimg", false);
        item.put("t_HIGH", Arrays.asList(other, first, second));
        View row = new NoteTextAdapter(context, Arrays.asList(item)).getView(0, null, new FrameLayout(context));

        // pageType 9 shows as "封底页", and the number 3 is given here as an Integer.
        assertEquals("封底页第3页", text(row, "note_iv_pageinfo").getText().toString());
        assertEquals("2.重点", text(row, "note_iv_tip_txt0").getText().toString());
        assertEquals("3.疑问", text(row, "note_iv_tip_txt1").getText().toString());
        assertEquals(View.GONE, text(row, "note_iv_tip_txt2").getVisibility());
        assertEquals(View.GONE, text(row, "note_iv_noteTypes").getVisibility());
    }

    @Test
    public void lineSizeRowShowsThePixelWidth() {
        Map<String, Object> item = new HashMap<>();
        // A lineSize of 3 is shown as "3 px", and the sample line view gets a minimum height of 3.
        item.put("lineSize", 3);
        View row = new LineSizeAdapter(context, Arrays.asList(item)).getView(0, null, new FrameLayout(context));
        assertEquals("3 px", text(row, "note_tv_line_size").getText().toString());
        assertEquals(3, row.findViewById(ResourceUtil.getIdentifier(context, "id", "note_iv_line_size")).getMinimumHeight());
    }
}
