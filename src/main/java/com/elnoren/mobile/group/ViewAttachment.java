package com.elnoren.mobile.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.CourseChatClickListener;
import com.elnoren.mobile.group.helper.AttachmentOpener;
import com.fanzhou.util.StringUtils;

/**
 * Shows an attachment as a card with its title; a tap opens it (clickListener), a long press goes
 * to the OnContentLongClickListener. Views for one kind of attachment extend it and draw their own
 * card in rootView.
 */
public class ViewAttachment extends LinearLayout {

    public interface OnContentLongClickListener {
        void onContentLongClick();
    }

    protected View rootView;
    protected OnContentLongClickListener longClickListener;
    /** What a tap on the card does; for a shared course (15) a CourseChatClickListener. */
    public View.OnClickListener clickListener;

    private TextView titleView;
    private TextView statusView;

    public ViewAttachment(Context context) {
        super(context);
    }

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnContentLongClickListener(OnContentLongClickListener listener) {
        this.longClickListener = listener;
    }

    /** Shows the attachment; only with canClick do a tap and a long press act on it. */
    public void bindAttachment(final Attachment attachment, boolean canClick) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_attachment, this, false);
            addView(rootView);
            titleView = (TextView) rootView.findViewById(R.id.tvTitle);
            statusView = (TextView) rootView.findViewById(R.id.tvStatus);
        }
        String title = null;
        if (attachment.getAttachmentType() == 30 && attachment.getAtt_mission() != null) {
            title = attachment.getAtt_mission().getTitle();
        } else if (attachment.getAttachmentType() == 15 && attachment.getAtt_chat_course() != null) {
            title = attachment.getAtt_chat_course().getTitle();
        }
        titleView.setText(StringUtils.isBlank(title) ? getContext().getString(R.string.attachment_default) : title);
        statusView.setVisibility(GONE);
        if (attachment.getAttachmentType() == 15 && attachment.getAtt_chat_course() != null) {
            clickListener = new CourseChatClickListener(attachment, statusView);
        } else {
            clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttachmentOpener.getInstance().open(getContext(), attachment);
                }
            };
        }
        rootView.setOnClickListener(canClick ? clickListener : null);
        rootView.setOnLongClickListener(!canClick ? null : new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onContentLongClick();
                }
                return true;
            }
        });
    }
}
