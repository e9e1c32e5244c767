/*
 * Static pair that routes the voice-call stream to the speakerphone at maximum volume and later
 * restores the earlier volume, sharing savedVolume between the calls. Before any enableSpeaker,
 * savedVolume is 0, so disabling an already-on speaker sets the volume to 0.
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.media.AudioManager;

public class SpeakerHelper {
    /**
     * Process-wide static, separate from MeetingActivity's own savedVolume.
     */
    static int savedVolume = 0;

    public static void enableSpeaker(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // No null check here; a missing service throws before anything changes, and the catch
            // below leaves audio as it was.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void disableSpeaker(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
