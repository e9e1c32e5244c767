/*
 * Keeps one static MediaPlayer and the id of its message, shared by every caller. play stops any
 * current clip first, so a second tap on the same message only stops it. A new clip prefers the
 * local file and falls back to the remote URL. On success, a received clip not yet listened to is
 * marked listened and acknowledged as read. Each change refreshes a ChattingActivity's list, and
 * completion also asks its record controller to play the next unlistened clip.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.media.MediaPlayer;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;

/**
 * Plays one voice message at a time. A received clip counts as listened (and read) once it
 * plays; when it ends, the chat screen plays the next clip not listened to yet.
 */
public final class VoicePlayManager {

    /** The message playing now, or null. */
    public static String playingMsgId;

    private static MediaPlayer player;

    private VoicePlayManager() {
    }

    /** Plays the clip, or stops it when it is the one playing. */
    public static void play(final Context context, final EMMessage message) {
        // Checked before stop(), because stop() clears playingMsgId.
        boolean same = message.getMsgId().equals(playingMsgId);
        stop();
        if (same) {
            refresh(context);
            return;
        }
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        String path = body.getLocalUrl();
        // A null local path, or one that is not an existing file, falls back to the remote URL.
        if (path == null || !new File(path).isFile()) {
            path = body.getRemoteUrl();
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            // prepare() blocks until the source is ready, so start() below can follow at once.
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                    refresh(context);
                    if (context instanceof ChattingActivity) {
                        ((ChattingActivity) context).messageLoader.playNextUnlistenedVoice(message.getMsgId());
                    }
                }
            });
            player.start();
            playingMsgId = message.getMsgId();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases any half-built player and clears the playing id, so the list no longer
            // shows this clip as playing.
            stop();
            refresh(context);
            return;
        }
        // Runs only after playback started. Sent clips and clips already listened to skip the mark
        // and the read acknowledgement.
        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
            message.setListened(true);
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        refresh(context);
    }

    public static void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingMsgId = null;
    }

    private static void refresh(Context context) {
        if (context instanceof ChattingActivity) {
            ((ChattingActivity) context).refreshMessageList();
        }
    }
}
