/*
 * Stacks the local video view and a cover image, each 148 by 88 dp at the top left, with the white
 * title drawn above both, all made in code. bindMessage hides the local video view and fills the
 * title and cover for a sent video.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.note.bean.AttVideo;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.ImageLoader2;
import com.hyphenate.chat.EMMessage;

/**
 * A video bubble: a video being sent from this device (videoView), or a sent video's cover and
 * title (coverView).
 */
public class VideoMessageView extends FrameLayout {

    public final AutoVideoView videoView;
    public final android.widget.ImageView coverView;
    private final TextView titleView;

    public VideoMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new AutoVideoView(context);
        addView(videoView, new LayoutParams(DisplayUtils.dpToPx(context, 148), DisplayUtils.dpToPx(context, 88)));
        coverView = new android.widget.ImageView(context);
        coverView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        coverView.setBackgroundColor(0xFF222222);
        addView(coverView, new LayoutParams(DisplayUtils.dpToPx(context, 148), DisplayUtils.dpToPx(context, 88)));
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        addView(titleView);
    }

    /** Shows the sent video's cover and title; false without a cover address. */
    public boolean bindMessage(EMMessage message, String coverUrl, AttVideo attVideo) {
        // The local view is hidden even when false is returned; nothing in this class shows it
        // again, so only a caller can.
        videoView.setVisibility(View.GONE);
        // attVideo must not be null. The title is set before the cover check, so it shows even
        // without a cover.
        titleView.setText(attVideo.getFileTitle());
        if (coverUrl == null || coverUrl.isEmpty()) {
            return false;
        }
        ImageLoader2.load(getContext(), coverUrl, coverView, com.elnoren.mobile.R.drawable.ic_group_head_item);
        return true;
    }
}
