/*
 * Fills a notebook row that was inflated from a layout. onFinishInflate finds the child views by
 * id and makes this view the click listener of the four swipe-back buttons and the check box. bind
 * fills those views from the notebook each time the row is reused. onClick passes the bound
 * notebook to the matching NoteActionListener method. bind uses the views found at inflation, so
 * it can only run after onFinishInflate.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteBook;

/**
 * A notebook's row in a note list: its name, how many notes it holds and whether it is shared.
 * Slid open it offers pin, edit, move and delete; in choice mode its box selects it.
 */
public class NoteBookItemView extends FrameLayout implements View.OnClickListener {

    /**
     * Public, unlike the other views. A tap on it reaches onSelectNoteBook through onClick.
     */
    public CheckBox checkBox;
    private TextView nameView;
    private TextView countView;
    private Button topButton;
    /**
     * The swipe-back panel that holds pin, edit, move and delete. bind hides it in choice mode.
     */
    private View actions;
    private NoteBook noteBook;
    private NoteActionListener listener;

    public NoteBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.cb_select);
        nameView = (TextView) findViewById(R.id.tv_name);
        countView = (TextView) findViewById(R.id.tv_count);
        actions = findViewById(R.id.swipe_back);
        topButton = (Button) findViewById(R.id.btn_top);
        topButton.setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.btn_move).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        checkBox.setOnClickListener(this);
    }

    public void bind(NoteBook noteBook, NoteActionListener listener, boolean choiceMode, boolean selected) {
        this.noteBook = noteBook;
        this.listener = listener;
        nameView.setText(noteBook.getName());
        // A positive opened state adds the shared mark in front. A shared notebook with 3 notes
        // reads "共享 · 3条" and an unshared one reads "3条".
        countView.setText((noteBook.getOpenedState() > 0 ? "共享 · " : "") + noteBook.getNumCount() + "条");
        // Only a top value of exactly 1 counts as pinned, so its button offers unpin. Any other
        // value offers pin.
        topButton.setText(noteBook.getTop() == 1 ? R.string.grouplist_Unpin : R.string.grouplist_Top);
        checkBox.setVisibility(choiceMode ? VISIBLE : GONE);
        // The box is checked only in choice mode, so a recycled row that leaves choice mode keeps
        // no tick.
        checkBox.setChecked(choiceMode && selected);
        // the drafts folder (-2) has no actions
        actions.setVisibility(!choiceMode && !TextUtils.equals(noteBook.getCid(), "-2") ? VISIBLE : GONE);
        // Puts the front layer back at rest, so a recycled row that was left swiped open shows
        // closed.
        findViewById(R.id.swipe_front).setTranslationX(0);
    }

    @Override
    public void onClick(View v) {
        // Without a bound listener every tap is ignored. The check box still toggles its own
        // state.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.cb_select) {
            listener.onSelectNoteBook(noteBook);
        } else if (id == R.id.btn_top) {
            listener.onTopNoteBook(noteBook);
        } else if (id == R.id.btn_edit) {
            listener.onEditNoteBook(noteBook);
        } else if (id == R.id.btn_move) {
            listener.onMoveNoteBook(noteBook);
        } else if (id == R.id.btn_delete) {
            listener.onDeleteNoteBook(noteBook);
        }
    }
}
