/*
 * Reuses the folder picker and, on a pick, moves the selected note or notebook there, with an
 * empty cid standing for the root. Both branches reload the stored copy by cid instead of using
 * the passed one, so the stored fields are kept and only the placement changes before saving and
 * uploading.
 */
package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.cloud.NoteCache;
import com.elnoren.mobile.note.dao.NoteBookManager;
import com.elnoren.mobile.note.dao.NoteManager;

/**
 * Moves the note under "selNote", or the notebook under "selNoteBook", into the folder the user
 * picks; the move is stored and uploaded, and the screen answers RESULT_OK.
 */
public class MoveFolderActivity extends FolderSelectActivity {

    @Override
    protected void onPicked(NoteBook folder) {
        String target = folder == null ? "" : folder.getCid();
        Note note = getIntent().getParcelableExtra("selNote");
        NoteBook book = getIntent().getParcelableExtra("selNoteBook");
        NoteCache cache = NoteCache.getInstance(this);
        // A note wins when both extras are given; when the stored copy is missing nothing changes,
        // yet the caller still gets RESULT_OK.
        if (note != null) {
            NoteManager notes = NoteManager.getInstance(this);
            Note stored = notes.getNote(note.getCid());
            if (stored != null) {
                stored.setNotebookCid(target);
                notes.saveNote(stored, false);
                cache.uploadNote(stored.getCid(), null);
            }
        } else if (book != null) {
            NoteBookManager books = NoteBookManager.getInstance(this);
            NoteBook stored = books.getNoteBook(book.getCid());
            if (stored != null) {
                stored.setPcid(target);
                // Root gives level 1, otherwise one below the target: a folder at level 2 makes
                // the moved notebook level 3.
                stored.setLevel(folder == null ? 1 : folder.getLevel() + 1);
                books.updateNoteBook(stored);
                cache.uploadNoteBook(stored.getCid(), null);
            }
        }
        setResult(RESULT_OK);
        finish();
    }
}
