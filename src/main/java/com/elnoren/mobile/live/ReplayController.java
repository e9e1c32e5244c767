/*
 * Drives one replay at a time inside a view that wraps a LiveReplayView player. load resets state,
 * shows the anchor and the reward, and sends the first viewing-status report. It then starts a
 * thread that fetches the video start time, and that thread posts startPlayback back to the main
 * thread. Status reports run in AsyncTasks. stopReplay tears the player down, clears pending polls
 * and tells the ReplayCallback. replayActive, replayStarting and replayStartTime are shared
 * between the main thread and these background threads.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.NetworkUtils;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ReplayController extends RelativeLayout implements LivePlayerListener {
    private LiveReplayView player;
    private String subTitle;
    private boolean replayActive;
    private boolean replayStarting;
    private boolean softKeyboardShowing;
    private LiveParams liveParams;
    private ReplayCallback replayCallback;
    /**
     * Both handlers take the Looper of the thread that constructs the view, so anything posted
     * through them runs on that thread.
     */
    private Handler pollHandler = new Handler();
    private Handler startHandler = new Handler();
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            reportStatus();
        }
    };
    /**
     * Reset to 0 by load and changed only by a successful start-time request. The player reads it
     * through getLiveReplayStartTime.
     */
    private long replayStartTime = 0L;
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            stopReplay();
        }
    };
    private AsyncTask pollTask;
    private UserInfo userInfo;
    private String puid;

    public ReplayController(Context context) {
        this(context, null);
    }

    public ReplayController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        userInfo = LoginManager.getInstance(getContext()).getUserInfo();
        // The user's puid is read once here and sent with every status report.
        puid = userInfo.getPuid();
        inflateContent();
    }

    private void inflateContent() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_replay_content, this);
        createPlayer();
    }

    public void load(String liveParamsJson, String subTitle) {
        this.subTitle = subTitle;
        LiveParams liveParams = JsonHelper.getInstance().fromJson(liveParamsJson, LiveParams.class);
        // A replay that is still active is stopped first. This notifies the callback with the old
        // parameters before the new ones are stored.
        if (replayActive) {
            stopReplay();
        }
        // Must be stored before the calls below, since sendReward, reportStatus and fetchStartTime
        // all read it.
        this.liveParams = liveParams;
        replayStartTime = 0L;
        replayActive = true;
        // Makes the first status report of this replay send isStart as 0.
        replayStarting = true;

        // reset receives true only when the replay type is 1.
        player.reset(liveParams.getType() == 1);
        player.showAnchor(puidText(liveParams), liveParams.getIconUrl(), liveParams.getUserName());
        sendReward();
        player.showView();
        player.showEmptyStatus();
        reportStatus();
        fetchStartTime(liveParams.getStreamName());
    }

    private void createPlayer() {
        player = new LiveReplayView(getContext(), findViewById(R.id.player_window));
        player.setReplayListener(this);
        player.hideView();
    }

    public void startPlayback() {
        replayActive = true;
        // Plays the m3u8 address, which is null when the parameters carry no download URL.
        player.startPlayback(getReplayUrl());
    }

    public void stopReplay() {
        // Needs liveParams to be set, because reset reads its type. The callback still sees the
        // parameters before they are cleared at the end.
        replayActive = false;
        player.hideView();
        player.stopPlayback();
        player.reset(liveParams.getType() == 1);
        // Removes only a queued poll. A report that is already running is left to finish.
        pollHandler.removeCallbacks(pollRunnable);
        if (replayCallback != null) {
            replayCallback.onReplayClosed(liveParams);
        }
        liveParams = null;
    }

    private String getReplayUrl() {
        if (liveParams != null && liveParams.getDownUrl() != null) {
            return liveParams.getDownUrl().getM3u8Url();
        }
        return null;
    }

    public void sendReward() {
        RedPaperParam redPaperParam = new RedPaperParam();
        // Builds the reward request from the current parameters: the viewer name, the stream name
        // and the full parameters, plus fixed appid and stype strings.
        redPaperParam.setAppid("1");
        redPaperParam.setName(liveParams.getViewerName());
        redPaperParam.setDiscription(getContext().getString(R.string.live_reward));
        redPaperParam.setStype("8");
        redPaperParam.setSid(liveParams.getStreamName());
        redPaperParam.setLiveInfo(liveParams);
        player.showReward(puidText(liveParams), redPaperParam, liveParams.getStreamName());
    }

    /**
     * The request runs on a plain thread. The finally block posts startPlayback through
     * startHandler in every case, so playback starts even when the request throws, unless the
     * replay was stopped in the meantime.
     */
    private void fetchStartTime(final String streamName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = ApiUrls.getVideoStartTimeUrl(streamName);
                try {
                    NetworkUtils.request(url, true, 3000, new NetworkUtils.ResponseHandler() {
                        @Override
                        public Object handleResponse(int i, HttpEntity httpEntity) {
                            return parseVideoStartTime(i, httpEntity);
                        }

                        // Handles only status code 1 with an entity. The body is read in 1024-byte
                        // chunks and decoded with the platform default charset. The videoStartTime
                        // value must parse as an Integer and is stored multiplied by 1000, so 90
                        // becomes 90000. Any other value, or bad JSON, is logged and leaves
                        // replayStartTime at 0. The method always returns null, so the result
                        // reaches the player only through the field.
                        public String parseVideoStartTime(int statusCode, HttpEntity entity) {
                            if (statusCode == 1 && entity != null) {
                                try {
                                    InputStream inputStream = entity.getContent();
                                    if (inputStream != null) {
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        byte[] bb = new byte[1024];
                                        int len;
                                        while ((len = inputStream.read(bb)) != -1) {
                                            byteArrayOutputStream.write(bb, 0, len);
                                        }
                                        String responseString = byteArrayOutputStream.toString();
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        int millisecond = (Integer) jsonObject.get("videoStartTime");
                                        replayStartTime = millisecond * 1000L;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    startHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (replayActive) {
                                startPlayback();
                            }
                        }
                    });
                }

            }
        }).start();
    }

    private void reportStatus() {
        // Sends nothing when no replay is active or the parameters have been cleared.
        if (replayActive && liveParams != null) {
            pollTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        // The stream name and the vdoid arrive as the two execute arguments, in
                        // that order.
                        final String streamName = (String) params[0];
                        final String vdoid = (String) params[1];
                        String phOrE;
                        if (userInfo.getMainType() == 1) {
                            phOrE = userInfo.getEmail();
                        } else {
                            phOrE = userInfo.getPhone();
                        }
                        String url = ApiUrls.getLiveStatusUpdateUrl();
                        MultipartEntity multipartEntity = new MultipartEntity();
                        multipartEntity.addPart("streamName", new StringBody(streamName, Charset.forName("UTF-8")));
                        multipartEntity.addPart("vdoid", new StringBody(vdoid, Charset.forName("UTF-8")));
                        multipartEntity.addPart("puid", new StringBody(puid, Charset.forName("UTF-8")));
                        multipartEntity.addPart("iconUrl", new StringBody(userInfo.getAvatarUrl() == null ? "" : userInfo.getAvatarUrl(),
                                Charset.forName("UTF-8")));
                        multipartEntity.addPart("userName", new StringBody(userInfo.getRealName(), Charset.forName("UTF-8")));
                        // isStart is 0 for the first report after load and 1 after that.
                        // replayStarting is cleared only once the post returns without an
                        // exception, so the next report after a failed first one again sends 0.
                        multipartEntity.addPart("isStart", new StringBody((replayStarting ? 0 : 1) + "", Charset.forName("UTF-8")));
                        String result = NetworkUtils.postMultipart(url, multipartEntity);
                        replayStarting = false;

                        Logger.d("Live Response View Status : result = " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // A new report is scheduled 1000 * 10 = 10,000 ms later only when no network
                    // connection is found and the replay is still active. Clearing the handler
                    // first keeps at most one report pending.
                    if (!ImageLoader2.isNetworkConnected(getContext())) {
                        if (replayActive && liveParams != null) {
                            pollHandler.removeCallbacksAndMessages(null);
                            pollHandler.postDelayed(pollRunnable, 1000 * 10);
                        }
                    }
                }
            };
            pollTask.execute(liveParams.getStreamName(), liveParams.getVdoid());
        }
    }

    @Override
    public void onLiveClosed() {
        stopReplay();
    }

    @Override
    public void onShareFromPlayer() {
        LiveDetailLauncher.launch(getContext(), liveParams, subTitle);
    }

    @Override
    public void onPlayerWindowSizeChanged(WindowStyle windowStyle, int statusBarHeight, int toolBarHeight) {
        if (replayCallback != null) {
            replayCallback.onWindowStyleChanged(windowStyle, statusBarHeight, toolBarHeight);
        }
    }

    @Override
    public long getLiveReplayStartTime() {
        return replayStartTime;
    }

    /**
     * A null parameter set or a puid of 0 gives an empty string. Any other puid is written in
     * decimal, so 12345 gives "12345".
     */
    public static String puidText(LiveParams params) {
        if (params == null) return "";
        if (params.getPuid() == 0) {
            return "";
        } else {
            return "" + params.getPuid();
        }
    }

    /**
     * Returns true only when it stopped an active replay, so the caller can skip its own back
     * handling.
     */
    public boolean stopIfActive() {
        boolean result = false;
        if (replayActive) {
            stopReplay();
            result = true;
        }
        return result;
    }

    public void resumeReplay() {
        if (replayActive) {
            player.resumePlayback();
            // Resuming also sends a fresh status report.
            reportStatus();
        }
    }

    public void pauseReplay() {
        if (replayActive) {
            player.pausePlayback();
            if (pollTask != null) {
                // Cancels the running report with interruption and drops any queued one, so no
                // reports go out while paused.
                pollTask.cancel(true);
            }
            pollHandler.removeCallbacksAndMessages(null);
        }
    }

    public void destroyPlayer() {
        player.release();
    }

    public boolean isSoftKeyboardShowing() {
        return softKeyboardShowing;
    }

    public void setSoftKeyboardShowing(boolean softKeyboardShowing) {
        this.softKeyboardShowing = softKeyboardShowing;
        if (player != null) {
            // The player's controls stay locked while the soft keyboard is shown.
            player.setControlsLocked(softKeyboardShowing);
        }
    }

    public void setOnReplayCallback(ReplayCallback replayCallback) {
        this.replayCallback = replayCallback;
    }

    public LiveReplayView getLiveReplay() {
        return player;
    }
}
