/*
 * Builds an image view with a delete label in its top-right corner, all in code. The delete label
 * asks the enclosing ContentView to remove the item at the stored position. A tap on the image
 * asks the ContentView to open the image viewer, and a long press goes to the content listener.
 * Outside a ContentView the two taps do nothing. setNoteImage picks the picture's source, and
 * setEditMode shows or hides the delete label.
 */
package com.elnoren.mobile.note.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteImage;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.ImageLoader2;

/**
 * An image of a note's content: its file on the device when there is one, else its address on
 * the server. A tap opens the image viewer; when editing, a "删除" button removes it.
 */
public class NoteImageView extends FrameLayout {

    private final ImageView imageView;
    private final TextView deleteButton;
    private NoteImage noteImage;
    /**
     * Delete passes this index unchanged to ContentView.removeItem, so it is only as current as
     * the last setPosition call.
     */
    private int position;
    private ContentItemListener contentItemListener;

    public NoteImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // Keeps a 48dp area to tap while no bitmap is set.
        imageView.setMinimumHeight(DisplayUtils.dpToPx(context, 48));
        imageView.setBackgroundColor(0xFFE9EBEC);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        deleteButton = new TextView(context);
        deleteButton.setText("删除");
        deleteButton.setTextColor(0xFFFFFFFF);
        deleteButton.setBackgroundColor(0xCCE53935);
        int padding = DisplayUtils.dpToPx(context, 6);
        deleteButton.setPadding(padding, padding, padding, padding);
        addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParent() instanceof ContentView) {
                    ((ContentView) getParent()).removeItem(position);
                }
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParent() instanceof ContentView) {
                    ((ContentView) getParent()).openImageViewer(-1, noteImage);
                }
            }
        });
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press only when a listener is set and it returns true.
                // Otherwise the press counts as unhandled.
                return contentItemListener != null && contentItemListener.onContentLongClick();
            }
        });
        // Starts outside edit mode, with the delete label hidden.
        setEditMode(false);
    }

    public void setNoteImage(NoteImage noteImage) {
        this.noteImage = noteImage;
        // The local file wins over the server address. If the image has neither, or has only an
        // address and the context is not an Activity, the view keeps whatever bitmap it showed
        // before.
        if (!TextUtils.isEmpty(noteImage.getLocalPath())) {
            // Decodes the whole file at full size on the calling thread.
            imageView.setImageBitmap(BitmapFactory.decodeFile(noteImage.getLocalPath()));
        } else if (!TextUtils.isEmpty(noteImage.getImgUrl()) && getContext() instanceof Activity) {
            ImageLoader2.load((Activity) getContext(), noteImage.getImgUrl(), imageView, 0);
        }
    }

    public NoteImage getNoteImage() {
        return noteImage;
    }

    public void setEditMode(boolean editMode) {
        deleteButton.setVisibility(editMode ? VISIBLE : GONE);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    @Override
    public String toString() {
        // Reads noteImage, so setNoteImage must have been called first.
        return "image:" + noteImage.getString();
    }
}
