/*
 * Plays an AudioList's items one after another through a single process-wide MediaPlayer.
 * playAudioList stores the list and the application context, then calls play at the active index.
 * play releases the old player and prepares the item asynchronously; the item starts once it is
 * ready. Each completion moves on to index + 1. A start index out of range, or running past the
 * end, publishes a stopped status with no media id. Every publish replaces playStatus and
 * broadcasts it under the extra "status". playAudioList must run first, because publish reads the
 * stored context and list.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Plays a page's audio list, one item after another from its active index, and tells
 * listeners of each change by the broadcast "com.elnoren.mobile.broadcast.audio_play_status".
 */
public final class AudioListPlayManager {

    public static final String ACTION_PLAY_STATUS = "com.elnoren.mobile.broadcast.audio_play_status";
    public static final int STATE_PLAYING = 1;
    public static final int STATE_STOPPED = 2;
    private static final String TAG = "AudioListPlayManager";
    /**
     * Created eagerly. The synchronized methods and the completion listener lock on this instance.
     */
    private static final AudioListPlayManager INSTANCE = new AudioListPlayManager();

    private Context context;
    private MediaPlayer player;
    private AudioList audioList;
    /**
     * The position now loading or playing; the completion listener reads it to pick the next item.
     */
    private int index;
    private PlayStatus playStatus;

    private AudioListPlayManager() {
    }

    public static AudioListPlayManager getInstance() {
        return INSTANCE;
    }

    /** What is playing, or null before anything was played. */
    public synchronized PlayStatus getPlayStatus() {
        return playStatus;
    }

    public synchronized void playAudioList(Context context, AudioList audioList) {
        this.context = context.getApplicationContext();
        this.audioList = audioList;
        play(audioList.getActiveIndex());
    }

    private void play(int position) {
        release();
        List<SubjectAudioProfile> items = audioList.getList();
        // For example, with 3 items, finishing item 2 calls play(3). That lands here and
        // broadcasts STATE_STOPPED with a null media id.
        if (position < 0 || position >= items.size()) {
            publish(null, STATE_STOPPED);
            return;
        }
        // Set only after the range check, so at the end of the list index still names the last
        // valid item.
        index = position;
        final SubjectAudioProfile item = items.get(position);
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                publish(item, STATE_PLAYING);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Listener callbacks run outside the synchronized methods, so this one takes the
                // same lock before it replaces player and index.
                synchronized (AudioListPlayManager.this) {
                    play(index + 1);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "cannot play " + item.getUrl() + ": " + what);
                publish(item, STATE_STOPPED);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener. The list stops on this item instead of moving on.
                return true;
            }
        });
        try {
            player.setDataSource(item.getUrl());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot play " + item.getUrl(), e);
            publish(item, STATE_STOPPED);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            // Cleared so that a later release does nothing.
            player = null;
        }
    }

    private void publish(SubjectAudioProfile item, int state) {
        PlayStatus status = new PlayStatus();
        status.setSourceType(audioList.getSourceType());
        status.setMediaId(item != null ? item.getMediaId() : null);
        ControlConfig config = new ControlConfig();
        config.setPlayState(state);
        status.setControlConfig(config);
        playStatus = status;
        context.sendBroadcast(new Intent(ACTION_PLAY_STATUS).putExtra("status", status));
    }
}
