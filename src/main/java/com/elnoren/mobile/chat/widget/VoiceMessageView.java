/*
 * Lays out an icon, exposed so callers can set its image, beside a padded length label; both are
 * built in code.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

/**
 * A voice bubble: the voice mark and the clip's length in seconds.
 */
public class VoiceMessageView extends LinearLayout {

    public final ImageView voiceIcon;
    private final TextView lengthView;

    public VoiceMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        voiceIcon = new ImageView(context);
        addView(voiceIcon);
        lengthView = new TextView(context);
        lengthView.setPadding(16, 0, 16, 0);
        addView(lengthView);
    }

    public void setEmMessage(EMMessage message) {
        // The message must carry a voice body, or this cast throws ClassCastException.
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        // Two apostrophes mark seconds: a 7-second clip reads 7''.
        lengthView.setText(body.getLength() + "''");
    }
}
