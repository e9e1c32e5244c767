package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;

/**
 * Searches the notes: what is typed is the keyword of a note list in search mode, which gets
 * the caller's arguments (choice mode, limit, selection). Its answers go back to the caller.
 */
public class NoteSearchActivity extends BaseActivity {

    private NoteListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_search);
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        fragment = NoteListFragment.newInstance(args);
        fragment.setSearchMode(true);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        EditText keyword = (EditText) findViewById(R.id.et_keyword);
        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fragment.setKeyword(s.toString().trim());
            }
        });
    }

    @Override
    public void onBackPressed() {
        fragment.canGoBack();
        super.onBackPressed();
    }

    /** Screens the list starts through this activity answer to the list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
