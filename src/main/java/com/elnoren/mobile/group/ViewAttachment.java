package com.elnoren.mobile.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A view that shows one kind of attachment; a long press on it reaches the long-click listener.
 */
public abstract class ViewAttachment extends LinearLayout {

    public interface AttachmentLongClickListener {
        void onAttachmentLongClick();
    }

    protected AttachmentLongClickListener attachmentLongClickListener;
    /** The attachment's own view, inside this one. */
    protected View attachmentView;

    public ViewAttachment(Context context) {
        super(context);
    }

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the attachment; with clickable, taps and long presses act on it. */
    public abstract void bindAttachment(Attachment attachment, boolean clickable);
}
