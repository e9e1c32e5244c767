package com.elnoren.video.player;

import android.os.Bundle;

import com.elnoren.mobile.note.ui.VideoViewActivity;

/**
 * Plays the audio or video file the intent's data names (a file URI), in the app's player
 * screen.
 */
public class SsvideoPlayerActivity extends VideoViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().getData() != null) {
            getIntent().putExtra("attVideo_path", getIntent().getData().getPath());
            getIntent().putExtra("video_type", TYPE_LOCAL);
        }
        super.onCreate(savedInstanceState);
    }
}
