package com.elnoren.mobile.note;

/**
 * What a note list's rows ask their screen to do with a note or notebook.
 */
public interface NoteActionListener {

    void openNoteBookFolder(NoteBook noteBook);

    void onTopNoteBook(NoteBook noteBook);

    void onEditNoteBook(NoteBook noteBook);

    void onMoveNoteBook(NoteBook noteBook);

    void onDeleteNoteBook(NoteBook noteBook);

    void onSelectNoteBook(NoteBook noteBook);

    void onTopNote(Note note);

    void onMoveNote(Note note);

    void onDeleteNote(Note note);

    void onShareNote(Note note);

    void onCancelShareNote(Note note);

    void onPraiseNote(NoteInfo noteInfo);

    void onResetSlide();
}
