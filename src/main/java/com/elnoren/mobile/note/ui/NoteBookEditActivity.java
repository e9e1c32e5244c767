/*
 * Creates or edits a notebook in one form. onCreate fills the fields from the passed notebook or
 * picks the shared default for a new one; save checks the name, builds a new notebook with a
 * random UUID cid, the parent's cid and a level one below the parent when none was passed, then
 * copies the fields in, stores it through NoteBookManager, uploads it through NoteCache and
 * returns it.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.cloud.NoteCache;
import com.elnoren.mobile.note.dao.NoteBookManager;
import com.fanzhou.util.ToastUtil;

import java.util.UUID;

/**
 * Creates a notebook (in "pNoteBook", else at the root, shared when "openedState" is above 0 or
 * the parent is shared) or edits the one under "noteBook": its name, introduction and whether
 * friends may see it. The notebook is stored and uploaded; the screen answers RESULT_OK with it
 * under "noteBook".
 */
public class NoteBookEditActivity extends Activity {

    private NoteBook noteBook;
    /**
     * Used only when creating: it gives the new notebook's parent cid and level and the default
     * shared state.
     */
    private NoteBook parent;
    private EditText nameView;
    private EditText introduceView;
    private CheckBox sharedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_book_edit);
        noteBook = getIntent().getParcelableExtra("noteBook");
        parent = getIntent().getParcelableExtra("pNoteBook");
        nameView = (EditText) findViewById(R.id.et_name);
        introduceView = (EditText) findViewById(R.id.et_introduce);
        sharedView = (CheckBox) findViewById(R.id.cb_shared);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        if (noteBook != null) {
            title.setText("编辑文件夹");
            nameView.setText(noteBook.getName());
            introduceView.setText(noteBook.getIntroduce());
            sharedView.setChecked(noteBook.getOpenedState() > 0);
        } else {
            title.setText("新建文件夹");
            // A missing "openedState" reads as -1, so the box starts unchecked unless the parent
            // is shared.
            sharedView.setChecked(getIntent().getIntExtra("openedState", -1) > 0
                    || (parent != null && parent.getOpenedState() > 0));
        }
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, "请输入文件夹名称");
            return;
        }
        // Only a new notebook gets a cid, parent and level; an edited one keeps its own.
        if (noteBook == null) {
            noteBook = new NoteBook();
            noteBook.setCid(UUID.randomUUID().toString());
            noteBook.setPcid(parent == null ? "" : parent.getCid());
            noteBook.setLevel(parent == null ? 1 : parent.getLevel() + 1);
        }
        noteBook.setName(name);
        noteBook.setIntroduce(introduceView.getText().toString());
        // Checking keeps a positive state as it is and raises 0 to 1: a state of 2 stays 2, a new
        // notebook's 0 becomes 1; unchecking gives 0.
        noteBook.setOpenedState(sharedView.isChecked() ? Math.max(1, noteBook.getOpenedState()) : 0);
        // The same call stores both new and edited notebooks.
        NoteBookManager.getInstance(this).updateNoteBook(noteBook);
        NoteCache.getInstance(this).uploadNoteBook(noteBook.getCid(), null);
        Intent data = new Intent();
        data.putExtra("noteBook", noteBook);
        setResult(RESULT_OK, data);
        finish();
    }
}
