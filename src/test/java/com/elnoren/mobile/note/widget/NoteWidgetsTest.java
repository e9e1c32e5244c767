/*
 * Checks two note widgets inside real views. The first test opens the note editor on a draft whose
 * content mixes text and an image tag. It then follows the content view as that draft is split
 * into text and image children, edited, extended from the album, and stripped of an image. Finally
 * it checks the saved note text. The second test pins a float view over a padded list and moves it
 * to the top once a scroll event is posted.
 */
package com.elnoren.mobile.note.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Singletons;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.event.ListScrollEvent;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.fanzhou.common.ImageItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Both tests build real activities under Robolectric and read widget state straight from the view
 * tree.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteWidgetsTest {

    @Before
    public void setUp() {
        // Shared singletons are reset so saved notes and app state from another test do not leak
        // in.
        Singletons.resetApp();
    }

    private static String children(ContentView view) {
        // ContentView's toString lists its children in order as "kind:value;", which the
        // assertions compare against.
        return view.toString();
    }

    @Test
    public void contentViewShowsEditsInsertsAndRemovesImagesOfANoteBeingEdited() {
        Note draft = new Note();
        draft.setCid("n-draft");
        draft.setTitle("游记");
        // One image tag between two text runs parses into three children: text, image, text.
        draft.setContent("第一段<img src=\"\" local=\"/sdcard/a.jpg\"/>第二段");
        draft.setEditStatus(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNoteActivity.class)
                .putExtra("note", draft).putExtra("releateId", "n-draft").putExtra("isSaveDraft", true);
        ActivityController<CreateNoteActivity> editor = Robolectric.buildActivity(CreateNoteActivity.class, intent)
                .setup();
        ContentView content = (ContentView) editor.get().findViewById(R.id.content_view);
        assertEquals("text:第一段;image:<img src=\"\" local=\"/sdcard/a.jpg\"/>;text:第二段;", children(content));

        ((NoteTextView) content.getChildAt(0)).getEditText().setText("第一段改");
        ImageItem picked = new ImageItem();
        picked.setImagePath("/sdcard/b.jpg");
        ArrayList<ImageItem> album = new ArrayList<>();
        album.add(picked);
        editor.get().findViewById(R.id.btn_image).performClick();
        Intent albumIntent = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
        assertEquals(com.elnoren.mobile.group.ui.AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
        // The album answers with a list of picked image items under "selectedBmp".
        shadowOf(editor.get()).receiveResult(albumIntent, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", album));
        // Inserting the picked image is posted to the main looper, so it is run forward before
        // reading the children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The new image is added after the last text and followed by an empty text child.
        assertEquals("text:第一段改;image:<img src=\"\" local=\"/sdcard/a.jpg\"/>;text:第二段;"
                + "image:<img src=\"\" local=\"/sdcard/b.jpg\"/>;text:;", children(content));

        ((ViewGroup) content.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("text:第一段改第二段;image:<img src=\"\" local=\"/sdcard/b.jpg\"/>;text:;", children(content));

        ((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
        Intent viewer = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(TopicImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        java.util.List<com.elnoren.mobile.group.TopicImage> shown =
                (java.util.List<com.elnoren.mobile.group.TopicImage>) viewer.getSerializableExtra("images");
        assertEquals(1, shown.size());
        assertEquals("/sdcard/b.jpg", shown.get(0).getImgUrl());

        // Saving writes the children back as one string; the empty trailing text adds nothing, and
        // the edit status changes from 5 to 1.
        editor.get().findViewById(R.id.btnOk).performClick();
        Note saved = NoteManager.getInstance(editor.get()).getNote("n-draft");
        assertEquals("第一段改第二段<img src=\"\" local=\"/sdcard/b.jpg\"/>", saved.getContent());
        assertEquals(1, saved.getEditStatus());
    }

    @Test
    public void floatViewFollowsTheHeaderThenStaysPinnedAsTheListScrolls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ListView list = new ListView(activity);
        // The 60-pixel top padding is where the float view starts before any scrolling.
        list.setPadding(0, 60, 0, 0);
        // The layout is built in code, so the list is added and onFinishInflate called by hand in
        // the initializer.
        FloatListRelativeLayout layout = new FloatListRelativeLayout(activity) {
            {
                addView(list);
                onFinishInflate();
            }
        };
        // Float height 100 sets the float view's height, so its bottom is its top plus 100.
        layout.setFloatHeight(100);
        TextView floatView = new TextView(activity);
        floatView.setText("置顶");
        layout.setFloatView(floatView);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            rows.add("行" + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        // the float view sits on the list's header placeholder, below the list's top padding
        assertEquals(60, floatView.getTop());
        // 60 of padding plus 100 of height gives a bottom of 160.
        assertEquals(160, floatView.getBottom());

        // Scrolling to row 20 moves the header placeholder out of view.
        list.setSelectionFromTop(20, 0);
        // The layout repositions only when it receives a ListScrollEvent, so one is posted after
        // the scroll.
        EventBus.getDefault().post(new ListScrollEvent(activity));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the header has scrolled away, the float view is pinned at the top, from 0 to 100.
        assertEquals(0, floatView.getTop());
        assertEquals(100, floatView.getBottom());
    }
}
