package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A note's page (extras "noteId" and the writer's "uId"); the notes area's screen comes with its
 * issue, this one names the note it was asked for.
 */
public class ShowNoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_info);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.note_show);
        ((TextView) findViewById(R.id.tvContent)).setText(
                getString(R.string.note_show_of, getIntent().getStringExtra("noteId")));
    }
}
