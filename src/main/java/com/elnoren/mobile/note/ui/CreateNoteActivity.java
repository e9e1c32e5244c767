/*
 * Runs in one of two layouts chosen in onCreate. With a "releateId" and no "note" it is a plain
 * form: one text field whose text NoteDraftDao stores against the type extra and that id.
 * Otherwise createNoteEditor builds a rich editor from a ContentView over ContentItems, filled
 * from the passed note or a new one, and save writes the title and content through NoteManager,
 * uploading through NoteCache unless it is saved as a draft. Images picked in AlbumActivity come
 * back through onActivityResult and are inserted into the ContentView.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ChatExtraKeys;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.cloud.NoteCache;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.widget.ContentView;
import com.fanzhou.common.ImageItem;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The note editor. Written about a page ("releateId" with "isSaveDraft"), it shows the notebook
 * and what the note is about and keeps the typed text as a draft of that relation. Otherwise it
 * writes a note into "noteBook" (or edits the draft under "note"): texts and images, images
 * inserted from the album; saving stores the note and uploads it, and "存草稿" (with
 * "isSaveDraft") keeps it as a draft on the device.
 */
public class CreateNoteActivity extends Activity {

    /**
     * Request code for the album; onActivityResult ignores any other code.
     */
    private static final int REQUEST_IMAGES = 1;

    /**
     * Text field of the plain form layout; stays null in the editor layout.
     */
    private EditText contentView;
    /**
     * Set only by createNoteEditor; save and onActivityResult use it, and both are reached only
     * from the editor layout's buttons.
     */
    private ContentView noteContentView;
    /**
     * The passed note or a new one with a random UUID cid; stays null in the plain form layout.
     */
    private Note note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String relateId = getIntent().getStringExtra("releateId");
        // A passed note always opens the editor, even when a relation id is also given.
        if (getIntent().hasExtra("note") || TextUtils.isEmpty(relateId)) {
            createNoteEditor();
            return;
        }
        setContentView(R.layout.activity_edit_form);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.note_write);
        NoteBook noteBook = getIntent().getParcelableExtra("noteBook");
        ArrayList<Attachment> attachments = (ArrayList<Attachment>) getIntent().getSerializableExtra("listAttachment");
        // A notebook named "Work" with 3 attachments shows "Work (3)"; without a notebook name it
        // shows just " (3)".
        String about = noteBook != null && noteBook.getName() != null ? noteBook.getName() : "";
        if (attachments != null && !attachments.isEmpty()) {
            about += " (" + attachments.size() + ")";
        }
        ((TextView) findViewById(R.id.tvContent)).setText(about);
        contentView = (EditText) findViewById(R.id.etContent);
        final boolean saveDraft = getIntent().getBooleanExtra("isSaveDraft", false);
        final int type = getIntent().getIntExtra(ChatExtraKeys.EXTRA_TYPE, 0);
        TextView okButton = (TextView) findViewById(R.id.btnOk);
        okButton.setText(R.string.note_save_draft);
        // relateId is non-empty here, so the button is enabled exactly when "isSaveDraft" is true.
        okButton.setEnabled(saveDraft && !TextUtils.isEmpty(relateId));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = contentView.getText().toString();
                // Empty text stores nothing, but the caller still gets RESULT_OK.
                if (!TextUtils.isEmpty(text)) {
                    NoteDraftDao.getInstance(CreateNoteActivity.this).saveDraft(type, relateId, text);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void createNoteEditor() {
        setContentView(R.layout.activity_create_note);
        note = getIntent().getParcelableExtra("note");
        NoteBook noteBook = getIntent().getParcelableExtra("noteBook");
        // A new note gets a random UUID cid and the given notebook's cid, or an empty cid when
        // none is given.
        if (note == null) {
            note = new Note();
            note.setCid(UUID.randomUUID().toString());
            note.setNotebookCid(noteBook == null ? "" : noteBook.getCid());
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.note_write);
        final EditText titleView = (EditText) findViewById(R.id.et_title);
        titleView.setText(note.getTitle());
        noteContentView = (ContentView) findViewById(R.id.content_view);
        ContentItems items = new ContentItems(this);
        // The note's content string is loaded into ContentItems here and read back with
        // getContentText in save.
        items.setContentText(note.getContent());
        noteContentView.setContentItems(items);
        noteContentView.setIsEdit(true);
        noteContentView.setContentItemListener(new ContentItemListener() {
            @Override
            public boolean onContentLongClick() {
                return false;
            }

            @Override
            public void onContentClick() {
                noteContentView.focusChild(-1, false);
            }

            @Override
            public void onContentChanged() {
            }
        });
        findViewById(R.id.btn_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateNoteActivity.this, AlbumActivity.class);
                // At most 9 images per pick from the album.
                intent.putExtra("imgChooseMax", 9);
                startActivityForResult(intent, REQUEST_IMAGES);
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(titleView.getText().toString().trim(), false);
            }
        });
        View draftButton = findViewById(R.id.btn_draft);
        // The draft button shows only when "isSaveDraft" is true.
        draftButton.setVisibility(getIntent().getBooleanExtra("isSaveDraft", false) ? View.VISIBLE : View.GONE);
        draftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(titleView.getText().toString().trim(), true);
            }
        });
    }

    /** Stores the note (a draft stays on the device, a note is uploaded) and closes. */
    private void save(String title, boolean asDraft) {
        String content = noteContentView.getContentItems().getContentText();
        // With both title and content empty nothing is stored and no result is set, so the caller
        // sees the default RESULT_CANCELED.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            finish();
            return;
        }
        note.setTitle(title);
        note.setContent(content);
        // Edit status 5 marks a draft, 1 a note to upload.
        note.setEditStatus(asDraft ? 5 : 1);
        NoteManager.getInstance(this).saveNote(note, false);
        if (!asDraft) {
            // uploadNote gets only the cid, after the save above has stored the note.
            NoteCache.getInstance(this).uploadNote(note.getCid(), null);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGES || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Each picked ImageItem becomes a NoteImage with its local path and URL, in the order
        // picked.
        ArrayList<ImageItem> picked = (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp");
        if (picked == null || picked.isEmpty()) {
            return;
        }
        NoteImage[] images = new NoteImage[picked.size()];
        for (int i = 0; i < images.length; i++) {
            images[i] = new NoteImage();
            images[i].setLocalPath(picked.get(i).getImagePath());
            images[i].setImgUrl(picked.get(i).getImgUrl());
        }
        noteContentView.insertImages(images);
    }
}
