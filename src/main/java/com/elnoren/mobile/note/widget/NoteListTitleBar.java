package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.OnSelectAllListener;

/**
 * A note list's title bar: back, the title, two action buttons, the friend group the list is
 * filtered by, and, when choosing, a select-all box.
 */
public class NoteListTitleBar extends RelativeLayout {

    public View backButton;
    public TextView friendGroupView;
    public CheckBox selectAllView;
    private OnSelectAllListener onSelectAllListener;

    public NoteListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = findViewById(R.id.btnLeft);
        friendGroupView = (TextView) findViewById(R.id.tv_friend_group);
        selectAllView = (CheckBox) findViewById(R.id.cb_select_all);
        selectAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectAllListener != null) {
                    onSelectAllListener.onSelectAll(selectAllView.isChecked());
                }
            }
        });
    }

    public void setOnSelectAllListener(OnSelectAllListener listener) {
        onSelectAllListener = listener;
    }

    /** Back to a plain title: no group, nothing selected. */
    public void reset() {
        friendGroupView.setText("");
        friendGroupView.setVisibility(GONE);
        selectAllView.setChecked(false);
    }

    /** 0: the user's own notes, where no friend group shows. */
    public void setType(int type) {
        friendGroupView.setVisibility(type == 0 ? GONE : VISIBLE);
    }

    public void setSelFriendGroup(NoteGroup group) {
        if (group != null) {
            friendGroupView.setText(group.getName());
            friendGroupView.setVisibility(VISIBLE);
        }
    }
}
