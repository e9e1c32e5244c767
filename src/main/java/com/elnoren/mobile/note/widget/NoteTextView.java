/*
 * Wraps one borderless EditText, and the editMode flag decides how it behaves. setEditMode
 * switches focus and the cursor on or off. Typed changes reach the content listener only in edit
 * mode, and taps and long presses reach it only outside edit mode. setNoteText loads the model's
 * text into the field, but typing does not write back to the model; getText reads the field
 * instead. The focus methods place the cursor and raise the keyboard.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteText;

/**
 * A text of a note's content: read-only when showing the note, typed in when editing it. Taps
 * and long presses go to the content's listener, as do changes typed.
 */
public class NoteTextView extends FrameLayout {

    private final EditText editText;
    private NoteText noteText;
    private int position;
    private ContentItemListener contentItemListener;
    /**
     * Each listener callback checks this at event time, so switching mode takes effect without
     * registering the callbacks again.
     */
    private boolean editMode;

    public NoteTextView(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setBackground(null);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for setText calls made in edit mode, such as in
                // requestEditFocusWithText, because the watcher cannot tell them from typing.
                if (editMode && contentItemListener != null) {
                    contentItemListener.onContentChanged();
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode && contentItemListener != null) {
                    contentItemListener.onContentClick();
                }
            }
        });
        editText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false in edit mode, which leaves the long press to the EditText's own
                // selection handling.
                return !editMode && contentItemListener != null && contentItemListener.onContentLongClick();
            }
        });
        setEditMode(false);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Without focus in touch mode a tap cannot start typing, so outside edit mode the field
        // stays read-only.
        editText.setFocusable(editMode);
        editText.setFocusableInTouchMode(editMode);
        editText.setCursorVisible(editMode);
    }

    public void setNoteText(NoteText noteText) {
        this.noteText = noteText;
        // This setText also triggers the watcher, which reports a change only when already in edit
        // mode.
        editText.setText(noteText.getText());
    }

    public NoteText getNoteText() {
        return noteText;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setMinHeight(int minHeight) {
        editText.setMinHeight(minHeight);
    }

    public void setContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Reports the focus of the inner field, which is the view that takes focus.
     */
    @Override
    public boolean isFocused() {
        return editText.isFocused();
    }

    /** Focuses the text with the cursor at its end (or all selected) and shows the keyboard. */
    public void requestEditFocus(boolean addRecentImage, boolean selectAll) {
        // Outside edit mode the field is not focusable, so nothing is done.
        if (!editMode) {
            return;
        }
        editText.requestFocus();
        if (selectAll) {
            editText.selectAll();
        } else {
            // Puts the cursor after the last character. For a 10-character text the selection is
            // 10.
            editText.setSelection(editText.length());
        }
        InputMethodManager input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service lookup returns null, the keyboard is not raised.
        if (input != null) {
            input.showSoftInput(editText, 0);
        }
    }

    /** As requestEditFocus, the text first taking what was being typed when it is given. */
    public void requestEditFocusWithText(boolean addRecentImage, boolean selectAll, String editingContent) {
        // A null editingContent keeps the current text, while an empty string clears it.
        if (editingContent != null) {
            editText.setText(editingContent);
        }
        requestEditFocus(addRecentImage, selectAll);
    }

    public void setCursorPosition(int selection) {
        editText.requestFocus();
        // Clamps the position to the text. With 10 characters, -3 gives 0 and 15 gives 10. Unlike
        // requestEditFocus, this does not check edit mode.
        editText.setSelection(Math.max(0, Math.min(selection, editText.length())));
    }

    @Override
    public String toString() {
        return "text:" + getText();
    }
}
