package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ChatExtraKeys;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteDraftDao;

import java.util.ArrayList;

/**
 * The note editor: it shows the notebook and what the note is about, and, when asked to keep
 * drafts ("isSaveDraft" with a "releateId"), keeps the typed text as a draft of that relation.
 */
public class CreateNoteActivity extends Activity {

    private EditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_form);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.note_write);
        NoteBook noteBook = getIntent().getParcelableExtra("noteBook");
        ArrayList<Attachment> attachments = (ArrayList<Attachment>) getIntent().getSerializableExtra("listAttachment");
        String about = noteBook != null && noteBook.getName() != null ? noteBook.getName() : "";
        if (attachments != null && !attachments.isEmpty()) {
            about += " (" + attachments.size() + ")";
        }
        ((TextView) findViewById(R.id.tvContent)).setText(about);
        contentView = (EditText) findViewById(R.id.etContent);
        final boolean saveDraft = getIntent().getBooleanExtra("isSaveDraft", false);
        final String relateId = getIntent().getStringExtra("releateId");
        final int type = getIntent().getIntExtra(ChatExtraKeys.EXTRA_TYPE, 0);
        TextView okButton = (TextView) findViewById(R.id.btnOk);
        okButton.setText(R.string.note_save_draft);
        okButton.setEnabled(saveDraft && !TextUtils.isEmpty(relateId));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = contentView.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    NoteDraftDao.getInstance(CreateNoteActivity.this).saveDraft(type, relateId, text);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
