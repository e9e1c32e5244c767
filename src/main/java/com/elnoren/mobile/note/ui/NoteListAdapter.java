/*
 * Binds a mixed list of NoteBook and Note rows to NoteBookItemView and NoteItemView. The screen
 * sets the items, the listeners, choice mode and the selected lists through the setters, which
 * only store the values, so it must call notifyDataSetChanged afterwards. getView picks the row
 * kind by the item's class, marks a row selected when a selected entry has the same cid, and for
 * notes works out whether the notebook they are filed in is shared.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookManager;
import com.elnoren.mobile.note.widget.NoteBookItemView;
import com.elnoren.mobile.note.widget.NoteItemView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;

import java.util.List;

/**
 * The rows of a note list: notebooks, then notes, each with its actions, and in choice mode
 * whether each is selected (by cid).
 */
public class NoteListAdapter extends BaseAdapter {

    /** What the rows ask their screen: the row actions, and the confirmation of a choice. */
    public interface Listener extends NoteActionListener {
        void onConfirmSelection();
    }

    private final Activity activity;
    private Listener listener;
    private NoteItemView.Listener noteItemListener;
    /**
     * Each element that is not a NoteBook is cast to Note in getView, so the list may hold only
     * these two kinds.
     */
    private List<Parcelable> items;
    /**
     * The notebook on screen; isShared uses it to skip a store lookup for notes filed in it.
     */
    private NoteBook noteBook;
    private boolean choiceMode;
    private boolean searchMode;
    private int viewMode;
    /**
     * Matched by cid, not identity, so copies of the same note passed between screens still count
     * as selected.
     */
    private List<Note> selectedNotes;
    private List<NoteBook> selectedNoteBooks;
    private FriendFlowerData friendFlower;

    public NoteListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setNoteItemListener(NoteItemView.Listener noteItemListener) {
        this.noteItemListener = noteItemListener;
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setSelectedNotes(List<Note> selectedNotes) {
        this.selectedNotes = selectedNotes;
    }

    public void setSelectedNoteBooks(List<NoteBook> selectedNoteBooks) {
        this.selectedNoteBooks = selectedNoteBooks;
    }

    public void setFriendFlower(FriendFlowerData friendFlower) {
        this.friendFlower = friendFlower;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle notebook rows and note rows separately; type 0
        // is a notebook, 1 a note.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof NoteBook ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof NoteBook) {
            // The instanceof check makes a recycled view of the other kind be inflated anew rather
            // than cast.
            NoteBookItemView view = convertView instanceof NoteBookItemView ? (NoteBookItemView) convertView
                    : (NoteBookItemView) LayoutInflater.from(activity).inflate(R.layout.item_note_book, parent, false);
            NoteBook book = (NoteBook) item;
            view.bind(book, listener, choiceMode, isSelected(selectedNoteBooks, book.getCid()));
            return view;
        }
        NoteItemView view = convertView instanceof NoteItemView ? (NoteItemView) convertView
                : (NoteItemView) LayoutInflater.from(activity).inflate(R.layout.item_note, parent, false);
        Note note = (Note) item;
        view.bind(note, isShared(note), listener, noteItemListener, choiceMode, isSelected(selectedNotes, note.getCid()),
                friendFlower);
        return view;
    }

    /** A note is shared when it is filed in a notebook others may see. */
    private boolean isShared(Note note) {
        // Notes filed elsewhere, as in a search, are looked up in NoteBookManager on every bind.
        NoteBook book = noteBook != null && TextUtils.equals(noteBook.getCid(), note.getNotebookCid()) ? noteBook
                : NoteBookManager.getInstance(activity).getNoteBook(note.getNotebookCid());
        return book != null && book.getOpenedState() > 0;
    }

    private static boolean isSelected(List<?> selected, String cid) {
        if (selected == null) {
            return false;
        }
        for (Object item : selected) {
            // Elements must be NoteBook or Note; a selected note and a selected notebook with the
            // same cid both match.
            String itemCid = item instanceof NoteBook ? ((NoteBook) item).getCid() : ((Note) item).getCid();
            if (TextUtils.equals(itemCid, cid)) {
                return true;
            }
        }
        return false;
    }
}
