/*
 * Stacks two full-size children built in code: a dark, crop-scaled image view and a translucent
 * black overlay above it. setVideoInfo reads the frame at the start of the video file at the given
 * path with MediaMetadataRetriever and shows it. The side type is only stored here for callers to
 * read back; nothing in this class acts on it.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.mobile.chat.manager.ChatVideoManager;

/**
 * A video's first frame in a chat bubble, with an overlay (the play mark) above it.
 */
public class AutoVideoView extends FrameLayout {

    /** Which side of the chat the bubble stands on. */
    public enum TYPE { TYPE_CHAT_LEFT, TYPE_CHAT_RIGHT }

    public final View overlayView;
    private final ImageView frameView;
    private TYPE type = TYPE.TYPE_CHAT_LEFT;

    public AutoVideoView(Context context) {
        super(context);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameView.setBackgroundColor(0xFF222222);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayView = new View(context);
        overlayView.setBackgroundColor(0x66000000);
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Attributes from XML are ignored; an inflated view gets the same children as one made in
     * code.
     */
    public AutoVideoView(Context context, AttributeSet attrs) {
        this(context);
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }

    /** Shows the video's first frame. */
    public void setVideoInfo(ChatVideoManager.VideoInfo info) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.getPath());
            // A null frame leaves the image empty, the same as a failure.
            Bitmap frame = retriever.getFrameAtTime(0);
            frameView.setImageBitmap(frame);
        } catch (RuntimeException e) {
            frameView.setImageDrawable(null);
        } finally {
            // release() runs on every path; its own failure is only logged so it cannot hide what
            // happened above.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
