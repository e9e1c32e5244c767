/*
 * Shows a note read-only, preferring the device's store. onCreate looks the note up by "noteId";
 * when it is absent and a "uId" is given, fetchNote asks the server on a background executor and
 * hands the parsed note to showNote on the UI thread. showNote fills the title and feeds the
 * content string to the ContentView through ContentItems.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.widget.ContentView;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;

import org.json.JSONObject;

/**
 * Shows a note ("noteId") of the device's store, or else the one its user ("uId") keeps on the
 * server: its title, its notebook ("notebookName"), and its texts and images. With
 * "isScrollToReply" it scrolls to the note's end, where replies go.
 */
public class ShowNoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_note);
        // Look up by cid in the device's store.
        Note note = NoteManager.getInstance(this).getNote(getIntent().getStringExtra("noteId"));
        ((TextView) findViewById(R.id.tv_notebook)).setText(getIntent().getStringExtra("notebookName"));
        if (note == null) {
            ((TextView) findViewById(R.id.tvTitle)).setText("笔记不存在");
            // Without a "uId" the screen just reports the note as missing.
            if (!StringUtils.isEmpty(getIntent().getStringExtra("uId"))) {
                fetchNote(getIntent().getStringExtra("uId"), getIntent().getStringExtra("noteId"));
            }
        } else {
            showNote(note);
        }
        if (getIntent().getBooleanExtra("isScrollToReply", false)) {
            final ScrollView scroll = (ScrollView) findViewById(R.id.sv_note);
            // Posted so the scroll runs after layout, when the content's height is known.
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    scroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    private void showNote(Note note) {
        ((TextView) findViewById(R.id.tvTitle)).setText(note.getTitle());
        ContentItems items = new ContentItems(this);
        items.setContentText(note.getContent());
        ((ContentView) findViewById(R.id.content_view)).setContentItems(items);
    }

    /** Shows the user's note from the server once it comes; without it the screen stays as it is. */
    private void fetchNote(final String uid, final String noteCid) {
        // The request runs on the shared executor, off the main thread.
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = new JSONObject(NetworkUtils.fetchString(ApiUrls.getNoteUrl(uid, noteCid)));
                    // Any result other than 1 leaves the screen as it is.
                    if (reply.optInt("result") == 1) {
                        final Note note = JsonHelper.getInstance().fromJson(reply.getJSONObject("data").toString(), Note.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips updating views once the screen is closing.
                                if (!isFinishing()) {
                                    showNote(note);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network and JSON failures are only printed; the screen stays as it is.
                    e.printStackTrace();
                }
            }
        });
    }
}
