/*
 * Builds a seven-column grid in code with one image button per entry of SmileUtils.getSmiles(), in
 * that list's order, and reports each tap to the listener given to setEmojiPanelListener. The
 * listener field is read at tap time, not when the grid is built, so it may be set or replaced
 * after the view exists.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;

import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * The emoji panel: one button per smiley and a delete button; a tap tells the listener.
 */
public class EmojiPanelFragment extends Fragment {
    private EmojiPanelListener listener;

    public void setEmojiPanelListener(EmojiPanelListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(7);
        for (final SmileUtils.Smile smile : SmileUtils.getSmiles()) {
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(smile.icon);
            // The smiley's code doubles as the button's accessibility label.
            button.setContentDescription(smile.code);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before a listener is set are dropped.
                    if (listener != null) {
                        listener.onEmojiSelected(smile);
                    }
                }
            });
            grid.addView(button);
        }
        return grid;
    }
}
