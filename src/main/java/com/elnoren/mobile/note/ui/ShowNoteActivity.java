package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.widget.ContentView;

/**
 * Shows a note ("noteId") of the device's store: its title, its notebook ("notebookName"), and
 * its texts and images. With "isScrollToReply" it scrolls to the note's end, where replies go.
 */
public class ShowNoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_note);
        Note note = NoteManager.getInstance(this).getNote(getIntent().getStringExtra("noteId"));
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        ((TextView) findViewById(R.id.tv_notebook)).setText(getIntent().getStringExtra("notebookName"));
        if (note == null) {
            titleView.setText("笔记不存在");
        } else {
            titleView.setText(note.getTitle());
            ContentItems items = new ContentItems(this);
            items.setContentText(note.getContent());
            ((ContentView) findViewById(R.id.content_view)).setContentItems(items);
        }
        if (getIntent().getBooleanExtra("isScrollToReply", false)) {
            final ScrollView scroll = (ScrollView) findViewById(R.id.sv_note);
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    scroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }
}
