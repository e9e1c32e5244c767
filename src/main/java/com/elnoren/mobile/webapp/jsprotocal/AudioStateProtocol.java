/*
 * Answers the CLIENT_AUDIO_STATE call with the current play status of the shared
 * AudioListPlayManager, serialized to JSON and passed to the page's callback.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.subject.audioplayer.AudioListPlayManager;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils;
import com.fanzhou.ui.WebClient;

@JsProtocol(name = AudioStateProtocol.AUDIO_STATE_PROTOCOL)
public class AudioStateProtocol extends BaseJsProtocol {

    public static final String AUDIO_STATE_PROTOCOL = "CLIENT_AUDIO_STATE";

    public AudioStateProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // The payload's content is never read; it only has to be non-empty. With no current
        // status, no callback is made.
        if (!StringUtils.isEmpty(data)) {
            PlayStatus status = AudioListPlayManager.getInstance().getPlayStatus();
            if (status != null) {
                callJs(callbackName, JsonHelper.getInstance().toJson(status));
            }
        }
    }
}
