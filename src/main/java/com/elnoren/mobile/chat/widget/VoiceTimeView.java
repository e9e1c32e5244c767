/*
 * Shows elapsed voice-clip time as white, centred text, rewriting it from each VoiceProgressEvent
 * on the default EventBus. It subscribes only while attached to a window, so a detached timer gets
 * no events.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.chat.event.VoiceProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The floating timer of a voice clip: shows the time the clip has run, following the progress
 * events while it is on screen.
 */
public class VoiceTimeView extends TextView {

    /**
     * Formats the event's value as milliseconds since the epoch. With the UTC zone set in the
     * constructor, 75000 becomes "1:15" whatever the device's zone.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss", Locale.US);

    public VoiceTimeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceProgress(VoiceProgressEvent event) {
        // ThreadMode.MAIN delivers on the UI thread, so setText runs there whatever thread posted
        // the event.
        setText(timeFormat.format(event.getDuration()));
    }
}
