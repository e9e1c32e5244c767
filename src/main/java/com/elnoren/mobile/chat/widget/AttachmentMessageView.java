/*
 * Lays out two text lines vertically in code, a grey kind label over a dark title. bindAttachment
 * fills both from an Attachment.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.Attachment;
import com.hyphenate.chat.EMMessage;

/**
 * An attachment card: its kind and its title.
 */
public class AttachmentMessageView extends LinearLayout {

    private final TextView labelView;
    private final TextView titleView;

    public AttachmentMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // These are raw pixels, not dp.
        setPadding(16, 12, 16, 12);
        labelView = new TextView(context);
        labelView.setTextColor(0xFF999999);
        addView(labelView);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        addView(titleView);
    }

    public void bindAttachment(Attachment attachment, EMMessage.Direct direct) {
        // The label is the attachment's type label in brackets, e.g. "[Course]".
        labelView.setText("[" + attachment.getTypeLabel() + "]");
        titleView.setText(titleOf(attachment));
    }

    /**
     * A course title wins over a voice file title when both are set; an attachment with neither
     * shows an empty title, so no text from an earlier bind stays behind.
     */
    private static String titleOf(Attachment attachment) {
        if (attachment.getAtt_chat_course() != null) {
            return attachment.getAtt_chat_course().getTitle();
        }
        if (attachment.getAtt_voice() != null) {
            return attachment.getAtt_voice().getFileTitle();
        }
        return "";
    }
}
