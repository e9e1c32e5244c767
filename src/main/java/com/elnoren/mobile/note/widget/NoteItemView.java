/*
 * Fills a note row that was inflated from a layout. onFinishInflate finds the child views by id
 * and makes this view the listener of every button, and bind fills the views each time the row is
 * reused. onClick sends praise, reply and forward to the Listener, but only when the bound note is
 * a NoteInfo. It sends pin, move, delete and share to the NoteActionListener. The counts, the
 * praise state and the social bar appear only for a NoteInfo. The flower total appears only when
 * the flower data belongs to the note's creator.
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
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A note's row in a note list: its title (or the start of its text), when it changed, and for a
 * note the server knows, its praises, replies and reads, with praise, reply and forward buttons
 * and the writer's note flowers. Slid open it offers pin, move, delete and share (or unshare, in
 * a shared notebook); in choice mode its box shows whether it is selected. The mask covers it
 * while its long-press menu shows.
 */
public class NoteItemView extends FrameLayout implements View.OnClickListener {

    /** Hears the social buttons of a note's row. */
    public interface Listener {
        void onPraiseClick(NoteInfo noteInfo);

        void onForwardNote(NoteInfo noteInfo);

        void onReplyNote(NoteInfo noteInfo);
    }

    /**
     * Public. Every bind hides it again.
     */
    public View maskView;
    private CheckBox checkBox;
    private TextView titleView;
    private TextView timeView;
    private TextView countsView;
    private TextView flowerView;
    private View socialView;
    private Button praiseButton;
    private Button topButton;
    private Button shareButton;
    private View actions;
    private Note note;
    /**
     * Whether the row sits in a shared notebook. It decides share or unshare, both for the button
     * text and for the tap.
     */
    private boolean shared;
    private NoteActionListener actionListener;
    private Listener listener;

    public NoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        maskView = findViewById(R.id.view_mask);
        checkBox = (CheckBox) findViewById(R.id.cb_select);
        titleView = (TextView) findViewById(R.id.tv_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        countsView = (TextView) findViewById(R.id.tv_counts);
        flowerView = (TextView) findViewById(R.id.tv_flower);
        socialView = findViewById(R.id.ll_social);
        actions = findViewById(R.id.swipe_back);
        praiseButton = (Button) findViewById(R.id.btn_praise);
        topButton = (Button) findViewById(R.id.btn_top);
        shareButton = (Button) findViewById(R.id.btn_share);
        praiseButton.setOnClickListener(this);
        findViewById(R.id.btn_reply).setOnClickListener(this);
        findViewById(R.id.btn_forward).setOnClickListener(this);
        topButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        findViewById(R.id.btn_move).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    public void bind(Note note, boolean shared, NoteActionListener actionListener, Listener listener,
            boolean choiceMode, boolean selected, FriendFlowerData flower) {
        this.note = note;
        this.shared = shared;
        this.actionListener = actionListener;
        this.listener = listener;
        titleView.setText(note.getNoteTitle(getContext()));
        // Builds a new formatter on each bind. An update time of 0 or less shows an empty time.
        timeView.setText(note.getUpdateTime() > 0
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(note.getUpdateTime())) : "");
        if (note instanceof NoteInfo) {
            NoteInfo info = (NoteInfo) note;
            countsView.setText("赞 " + info.getPraise_count() + " · 回复 " + info.getReply_count() + " · 阅读 "
                    + info.getReadCount());
            praiseButton.setText(info.getIsPraise() == 1 ? "取消赞" : "赞");
            // In choice mode the social bar hides, but the counts stay visible.
            socialView.setVisibility(choiceMode ? GONE : VISIBLE);
            countsView.setVisibility(VISIBLE);
        } else {
            socialView.setVisibility(GONE);
            countsView.setVisibility(GONE);
        }
        int flowers = 0;
        // Flowers count only when the flower data is for the note's creator. For example, kinds
        // with counts 2 and 3 show "花 5", and a total of 0 hides the label.
        if (flower != null && flower.getFlowers() != null && note instanceof NoteInfo
                && TextUtils.equals(flower.getPuid(), ((NoteInfo) note).getCreaterPuid())) {
            for (UserFlower kind : flower.getFlowers()) {
                flowers += kind.getCount();
            }
        }
        flowerView.setText("花 " + flowers);
        flowerView.setVisibility(flowers > 0 ? VISIBLE : GONE);
        topButton.setText(note.getTop() == 1 ? R.string.grouplist_Unpin : R.string.grouplist_Top);
        shareButton.setText(shared ? "取消共享" : "共享");
        checkBox.setVisibility(choiceMode ? VISIBLE : GONE);
        // The tick follows selected as given. Outside choice mode the box is hidden anyway.
        checkBox.setChecked(selected);
        // drafts (5) stay on the device: they can only be deleted, by a long press
        actions.setVisibility(!choiceMode && note.getEditStatus() != 5 ? VISIBLE : GONE);
        maskView.setVisibility(GONE);
        // Resets the swipe offset so a recycled row shows closed.
        findViewById(R.id.swipe_front).setTranslationX(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The social buttons act only for a NoteInfo with a Listener. Otherwise their taps fall
        // through to the checks below. None of those branches match their ids, so nothing happens.
        if (note instanceof NoteInfo && listener != null) {
            NoteInfo info = (NoteInfo) note;
            if (id == R.id.btn_praise) {
                listener.onPraiseClick(info);
                return;
            } else if (id == R.id.btn_reply) {
                listener.onReplyNote(info);
                return;
            } else if (id == R.id.btn_forward) {
                listener.onForwardNote(info);
                return;
            }
        }
        // Pin, move, delete and share need the action listener. Without one they are ignored.
        if (actionListener == null) {
            return;
        }
        if (id == R.id.btn_top) {
            actionListener.onTopNote(note);
        } else if (id == R.id.btn_move) {
            actionListener.onMoveNote(note);
        } else if (id == R.id.btn_delete) {
            actionListener.onDeleteNote(note);
        } else if (id == R.id.btn_share) {
            // Uses the shared flag from the last bind, so the action matches the button's text.
            if (shared) {
                actionListener.onCancelShareNote(note);
            } else {
                actionListener.onShareNote(note);
            }
        }
    }
}
