/*
 * Changes the status view only in the constructor and in hideLiveStatus; a tap only opens the
 * attachment.
 */
package com.elnoren.mobile.chat.widget;

import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.helper.AttachmentOpener;

/**
 * A tap on a shared course: opens it. Shows the course's live status in the status view until
 * hideLiveStatus().
 */
public class CourseChatClickListener implements View.OnClickListener {

    private final Attachment attachment;
    private final TextView statusView;

    public CourseChatClickListener(Attachment attachment, TextView statusView) {
        this.attachment = attachment;
        this.statusView = statusView;
        // A liveStatus of 1 counts as live, and any other value shows the off text. The attachment
        // must carry a chat course, since its status is read here.
        statusView.setText(attachment.getAtt_chat_course().getLiveStatus() == 1 ? R.string.live_status_on
                : R.string.live_status_off);
        statusView.setVisibility(View.VISIBLE);
    }

    public void hideLiveStatus() {
        statusView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Opening goes through the shared AttachmentOpener, using the tapped view's context.
        AttachmentOpener.getInstance().open(v.getContext(), attachment);
    }
}
