/*
 * Passes each call on to one android.media.MediaPlayer, and each listener setter wraps the
 * platform callback so that listeners receive this object instead of the platform player.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the KSY player (a native player SDK no registry serves): the members the app
 * calls, handed on to android.media.MediaPlayer. The platform player has no rotation, buffer or
 * timeout settings, so those calls change nothing.
 */
public class KSYMediaPlayer implements IMediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;

    public enum KSYReloadMode {
        KSY_RELOAD_MODE_FAST,
        KSY_RELOAD_MODE_ACCURATE
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(context);
        }
    }

    private final MediaPlayer player = new MediaPlayer();
    private String dataSource;

    private KSYMediaPlayer(Context context) {
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        // The platform callback gives no sample aspect ratio, so listeners always get 1 and 1
        // here.
        player.setOnVideoSizeChangedListener((mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(mp -> listener.onSeekComplete(this));
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
        player.setDataSource(path);
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void setVideoScalingMode(int mode) {
        player.setVideoScalingMode(mode);
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    /** Resets the player for the same or another source, keeping its listeners. */
    public void softReset() {
        player.reset();
    }

    /** Plays the source again from its start. */
    public void reload(String path, boolean flushBuffer) {
        reload(path, flushBuffer, KSYReloadMode.KSY_RELOAD_MODE_FAST);
    }

    /**
     * flushBuffer and mode are not used; each reload fully resets the platform player and prepares
     * it asynchronously.
     */
    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        try {
            player.reset();
            setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        player.release();
    }

    public void seekTo(long position) {
        player.seekTo((int) position);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setRotateDegree(int degree) {
    }
}
