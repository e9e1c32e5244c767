/*
 * Handles the page's CLIENT_AUDIO_PLAYER call by turning its JSON payload into an AudioList and
 * handing it to the shared AudioListPlayManager. On a mobile data connection, a confirm dialog
 * that cannot be dismissed any other way stands between the call and playback. Confirming parses
 * the raw JSON again and plays it. Cancelling broadcasts a PlayStatus for the active track
 * instead. On any other connection, playback starts at once, and the player view, when present, is
 * made visible afterwards.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.elnoren.mobile.subject.audioplayer.AudioListPlayManager;
import com.elnoren.mobile.subject.audioplayer.ControlConfig;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.subject.audioplayer.SubjectAudioProfile;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;

@JsProtocol(name = "CLIENT_AUDIO_PLAYER")
public class AudioPlayerProtocol extends BaseJsProtocol {

    public AudioPlayerProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(final String data) {
        if (!StringUtils.isEmpty(data)) {
            // The parsed list is final so the cancel listener below can still read it after
            // handleCall has returned.
            final AudioList audioList = JsonHelper.getInstance().fromJson(data, AudioList.class);
            // A missing "list" becomes an empty list, so the cancel handler and later code work on
            // a non-null list.
            if (audioList.getList() == null) {
                audioList.setList(new ArrayList<SubjectAudioProfile>());
            }
            // 移动网络下先确认是否继续播放
            if (NetworkUtils.isMobileConnected(getActivity())) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.setTitle("提示");
                confirmDialog.setContentText("当前为2G/3G/4G网络，是否要继续播放？");
                // Not cancelable, so the dialog closes only through its two buttons: one path
                // plays, the other broadcasts.
                confirmDialog.setCancelable(false);
                confirmDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SubjectAudioProfile subjectAudioProfile = null;
                        // The active index is used only when it falls inside the list. For
                        // example, with two items and activeIndex 2 or -1, no profile is picked
                        // and the status is sent without a media id.
                        if (audioList.getList() != null && audioList.getActiveIndex() >= 0 && audioList.getActiveIndex() < audioList.getList().size()) {
                            subjectAudioProfile = audioList.getList().get(audioList.getActiveIndex());
                        }
                        PlayStatus status = new PlayStatus();
                        status.setSourceType(audioList.getSourceType());
                        if (subjectAudioProfile != null) {
                            status.setMediaId(subjectAudioProfile.getMediaId());
                        }
                        ControlConfig controlConfig = new ControlConfig();
                        // The status carries play state 2, the source type and, when found, the
                        // media id. Receivers get it under the "status" extra, and nothing is
                        // played on this path.
                        controlConfig.setPlayState(2);
                        status.setControlConfig(controlConfig);
                        Intent nowIntent = new Intent(
                                "com.elnoren.mobile.broadcast.audio_play_status");
                        nowIntent.putExtra("status", status);
                        getActivity().sendBroadcast(nowIntent);
                    }
                });
                confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Passes the raw string rather than audioList, so playAudioList builds its
                        // own AudioList from the same JSON.
                        playAudioList(data);
                    }
                });
                confirmDialog.show();
            } else {
                playAudioList(data);
            }
        }
    }

    /**
     * Parses data, defaults a missing list to empty, starts the list through the
     * AudioListPlayManager singleton, then shows the base class's playerView if it is set.
     */
    private void playAudioList(String data) {

        AudioList audioList = JsonHelper.getInstance().fromJson(data, AudioList.class);
        if (audioList.getList() == null) {
            audioList.setList(new ArrayList<SubjectAudioProfile>());
        }

        AudioListPlayManager.getInstance().playAudioList(activity, audioList);
        if (playerView != null) {
            playerView.setAudioPlayerVisible(true);
        }
    }
}
