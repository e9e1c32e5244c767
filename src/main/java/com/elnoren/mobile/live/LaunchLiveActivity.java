/*
 * Reads the method, liveParams and subTitle extras and routes to a live path or a replay path,
 * finishing itself at the end of each path. On mobile data, both paths first show a non-cancelable
 * confirmation dialog, and choosing cancel finishes. The live path parses the JSON, then on a
 * background thread corrects the time and queries the live status before returning to the UI
 * thread. A status of 4 diverts to the replay path; otherwise LiveActivity starts, and a live
 * record is saved when the stream belongs to the logged-in user. The replay path requires an m3u8
 * URL before it starts ReplayActivity.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;

public class LaunchLiveActivity extends com.elnoren.mobile.app.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        Intent intent = getIntent();
        String method = intent.getStringExtra("method");
        String liveParams = intent.getStringExtra("liveParams");
        String subTitle = intent.getStringExtra("subTitle");
        // Both extras are required; a method other than "live" or "replay" also finishes below.
        if (StringUtils.isEmpty(method) || StringUtils.isEmpty(liveParams)) {
            finish();
            return;
        }

        if (StringUtils.isEqual(method, "live")) {
            startLive(this, liveParams, subTitle);
        } else if (StringUtils.isEqual(method, "replay")) {
            openReplayGate(this, liveParams, subTitle);
        } else {
            finish();
        }
        // Tapping the container closes this screen while it is still open, for example while the
        // background status query is running.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void startLive(final Context context, final String liveParamsJson, final String subTitle) {
        if (context == null || StringUtils.isEmpty(liveParamsJson)) {
            finish();
            return;
        }
        // Parsed here only to check that the JSON is valid and to choose the dialog wording;
        // openLive parses it again.
        LiveParams liveParams = null;
        try {
            liveParams = JsonHelper.getInstance().fromJson(liveParamsJson, LiveParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (liveParams == null) {
            finish();
            return;
        }

        // Only a mobile connection triggers the confirmation; on any other connection the live
        // opens straight away.
        if (NetworkUtils.isMobileConnected(context)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.setTitleText("提示");
            // The wording asks about starting a broadcast for the user's own stream and about
            // watching for anyone else's.
            if (isOwnLive(context, liveParams)) {
                confirmDialog.setMessageText("当前为2G/3G/4G网络,是否要启动直播?");
            } else {
                confirmDialog.setMessageText("当前为2G/3G/4G网络,是否要观看直播?");
            }
            confirmDialog.setCancelable(false);
            confirmDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            confirmDialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    openLive(context, liveParamsJson, subTitle);
                }
            });
            confirmDialog.show();
        } else {
            openLive(context, liveParamsJson, subTitle);
        }
    }

    private void openLive(final Context context, final String liveParamsJson, final String subTitle) {
        if (context == null || StringUtils.isEmpty(liveParamsJson)) {
            finish();
            return;
        }
        try {
            LiveParams liveParams = JsonHelper.getInstance().fromJson(liveParamsJson, LiveParams.class);
            if (liveParams == null) {
                finish();
                return;
            }

            // Time is corrected before the status query runs. Both ask the server, so they run off
            // the main thread, and the screen carries on there with the answer.
            final LiveParams live = liveParams;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TimeUtils.correctTime(context);
                    // 检查是否已经结束
                    LiveDetailLauncher detailLauncher = new LiveDetailLauncher(context, null);
                    // liveStatus may be null, and the UI-thread step then goes straight to
                    // LiveActivity.
                    final LiveStatus liveStatus = detailLauncher.getLiveStatus(live.getStreamName(), live.getVdoid());
                    // Back on the main thread, because the next step starts activities, shows
                    // dialogs and finishes this activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openLive(context, liveParamsJson, subTitle, live, liveStatus);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void openLive(Context context, String liveParamsJson, String subTitle, LiveParams liveParams,
                          LiveStatus liveStatus) {
        try {
            if (liveStatus != null) {
                // Status 4 sends the user to the replay gate, which repeats the mobile-data
                // confirmation with replay wording.
                if (liveStatus.getLivestatus() == 4) {
                    openReplayGate(context, liveParamsJson, subTitle);
                    return;
                }
            }

            // 启动直播
            Intent intent = new Intent(context, LiveActivity.class);
            intent.putExtra("liveParams", liveParamsJson);
            intent.putExtra("subTitle", subTitle);
            context.startActivity(intent);

            // 当前用户自己的直播
            if (StringUtils.isEqual(LoginManager.getInstance(context).getUserInfo().getPuid(), "" + liveParams.getPuid())) {
                TimeUtils.saveLiveRecord(context, liveParamsJson, subTitle);
            }
            // Finishing after starting the next activity keeps this launcher off the back stack.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void openReplayGate(final Context context, final String liveParamsJson, final String subTitle) {
        if (context == null || StringUtils.isEmpty(liveParamsJson)) {
            finish();
            return;
        }

        if (NetworkUtils.isMobileConnected(context)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.setTitleText("提示");
            confirmDialog.setMessageText("当前为2G/3G/4G网络,是否要观看回放?");
            confirmDialog.setCancelable(false);
            confirmDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            confirmDialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    playReplay(context, liveParamsJson, subTitle);
                }
            });
            confirmDialog.show();
        } else {
            playReplay(context, liveParamsJson, subTitle);
        }
    }

    /**
     * Parses the JSON again; a parse exception lands in the catch below, which finishes.
     */
    private void playReplay(Context context, String liveParamsJson, String subTitle) {
        if (context == null || StringUtils.isEmpty(liveParamsJson)) {
            finish();
            return;
        }
        try {
            LiveParams liveParams = JsonHelper.getInstance().fromJson(liveParamsJson, LiveParams.class);
            if (liveParams == null) {
                finish();
                return;
            }
            // A missing downUrl or an empty m3u8 URL shows a toast and finishes instead of opening
            // a player with no source.
            if (liveParams.getDownUrl() == null || StringUtils.isEmpty(liveParams.getDownUrl().getM3u8Url())) {
                ToastUtil.showToast(context, "播放地址不存在");
                finish();
                return;
            }

            Intent intent = new Intent(context, ReplayActivity.class);
            intent.putExtra("liveParams", liveParamsJson);
            intent.putExtra("subTitle", subTitle);
            context.startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    // 是否是当前用户的直播
    public static boolean isOwnLive(Context context, LiveParams liveParams) {
        String puid = LoginManager.getInstance(context).getCurrentPuid();
        // Prefixing "" turns the stream's puid into a string for comparison with the login puid;
        // null params give false.
        return liveParams != null && StringUtils.isEqual("" + liveParams.getPuid(), puid);
    }
}
