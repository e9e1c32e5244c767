/*
 * Hosts one live session in a single view, in one of two modes. It streams through LiveStreamer
 * when the params' puid matches the logged-in user, and otherwise plays the stream through
 * LivePlayerView. startLive parses the JSON params, picks the mode and starts a status poll via
 * LiveDetailLauncher.requestStatus. statusCallback acts on each status returned, starting or
 * interrupting the push, or playing or stopping the player, and re-posts the poll 5 seconds later
 * until status 4 arrives or no session is active. While watching, reportViewerStatus posts viewer
 * details and re-posts itself 10 seconds after each attempt. liveActive, playerActive and
 * liveParams are the shared state; stopLive ends a viewing session and windowStyleListener.onClose
 * ends a streaming one. The host forwards lifecycle through onResumeLive, onPauseLive and
 * onDestroyLive.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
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
import com.fanzhou.util.StringUtils;
import com.orhanobut.logger.Logger;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class LiveController extends RelativeLayout implements LivePlayerListener, ControlCallback {

/**
 * For this status value, statusCallback skips all mode handling but still schedules the next poll.
 */
public static final int SKIP_STATUS_CODE = 3856;

    public interface WindowClickListener{
        /**
         * 悬浮窗点击事件
         * @param style 当前悬浮窗大小
         */
        void onWindowClick(WindowStyle style);
    }
    /**
     * The camera status is saved in this preferences file under the key prefix followed by the
     * user's puid, so each user on the device keeps their own value.
     */
    private static final String SP_NAME = "sp_name_live";
    private static final String SP_KEY_CAMERA_STATUS_PREFIX = "sp_key_camera_status_";

    private LiveStreamer liveStreamer;
    private LivePlayerView livePlayer;
    /**
     * True while watching. It is set by the viewer branch of startLive and by startPlayer, and
     * cleared only by stopLive.
     */
    private boolean playerActive;
    /**
     * True while streaming. It is set only in the streaming branch of startLive and cleared only
     * in windowStyleListener.onClose.
     */
    private boolean liveActive;
    /**
     * Params of the current session, or null after either teardown. startPush, startPlayer,
     * stopLive and showReward read it without a null check, so they need a session.
     */
    private LiveParams liveParams;
    private SharedPreferences sharedPreferences;
    private boolean softKeyboardShowing;
    /**
     * Reset to 0 for each new stream; set to 1 when the status poll first calls startPush.
     * resumePush does nothing while it is still 0.
     */
    private int pushState;
    /**
     * mainHandler carries the status poll and playerHandler the viewer report, so each loop can be
     * cleared without touching the other.
     */
    private Handler mainHandler = new Handler();
    private Handler playerHandler=new Handler();
    private UserInfo userInfo;
    private LiveWindowManager windowManager;
    /**
     * Mode chosen by the last startLive made while no stream was live; the visibility setters
     * below route on it.
     */
    private boolean streamerMode;
    private LiveCallback liveCallback;
    private ClassRoomLiveCallback classRoomCallback;
    private WindowClickListener windowClickListener;
    /**
     * Sent as isStart, 0 on the first report and 1 afterwards. It turns false only once a post has
     * returned without throwing.
     */
    private boolean firstPush = true;
    private LiveDetailLauncher roomManager;
    private String puid;

    public LiveController(Context context) {
        super(context);
        init(context);
    }

    public LiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Assumes a logged-in user, since the puid is read at once. The layout must be inflated before
     * both children are built, because each child finds its window by id in it. Both start hidden.
     */
    private void init(Context context) {
        userInfo = LoginManager.getInstance(getContext()).getUserInfo();
        puid = userInfo.getPuid();
        roomManager = new LiveDetailLauncher(context, null);
        LayoutInflater.from(getContext()).inflate(R.layout.view_live_content, this);
        initStreamer();
        initPlayer();
    }

    private String pageUrl;

    /**
     * windowManager and streamerMode are replaced only while no stream is live, so a call made
     * during streaming keeps streaming mode and only shows the alert. Example: while watching
     * anchor A, a call with the user's own params stops the player, then opens the streamer. A
     * call with anchor B's params stops A's player, then starts B's. In both branches liveParams
     * and the active flag are set before showReward and scheduleStatusCheck, because both read
     * liveParams and the poll does nothing while no flag is set.
     */
    public void startLive(String liveParamsJson, String pageUrl) {
        this.pageUrl = pageUrl;
        LiveParams liveParams = JsonHelper.getInstance().fromJson(liveParamsJson, LiveParams.class);
        if (!liveActive) {
            windowManager = new LiveWindowManager(getContext(), liveParams);
            streamerMode = isSelfLive(liveParams);
        }
        if (streamerMode) {
            if (playerActive) {
                // stopLive nulls liveParams, and those are assigned again just below.
                stopLive();
            }
            if (liveActive) {
                showLiveAlert();
            } else {
                pushState = 0;
                this.liveParams = liveParams;
                liveActive = true;
                // The saved per-user camera status is applied after reset, so the reset cannot
                // overwrite it.
                liveStreamer.reset();
                liveStreamer.setCameraStatus(getCameraStatus());
                showReward();
                liveStreamer.show();
                liveStreamer.showPreparing();
                scheduleStatusCheck();
            }
        } else {
            if (liveActive) {
                showLiveAlert();
            } else {
                if (playerActive) {
                    stopLive();
                }
                this.liveParams = liveParams;
                playerActive = true;
                firstPush = true;
                // The reset flag is true when the params' type is 1.
                livePlayer.reset(this.liveParams.getType() == 1);
                livePlayer.showAnchor(getPuidString(this.liveParams), this.liveParams.getIconUrl(), this.liveParams.getUserName());
                showReward();
                livePlayer.show();
                livePlayer.showStatusWithoutText();
                scheduleStatusCheck();
                // Starts the viewer report loop; later rounds are posted from onPostExecute.
                reportViewerStatus();
            }
        }
    }

    private void initStreamer() {
        liveStreamer = new LiveStreamer(getContext(), findViewById(R.id.streamer_window));
        liveStreamer.setListener(this);
        liveStreamer.hide();
    }

    /**
     * When the streamer is not pushing, a ready streamer starts pushing to pushUrl and onLiveStart
     * is sent; an unready one is only prepared. In that case no push starts here, and a later poll
     * that finds the stream not pushing calls this method again.
     */
    public void startPush() {
        if (!liveStreamer.isPushing()) {
            if (liveStreamer.isReady()) {
                liveStreamer.startPush(liveParams.getPushUrl());
                if (liveCallback != null) {
                    liveCallback.onLiveStart(liveParams);
                }
            } else {
                liveStreamer.prepare();
            }
        }
    }

    @Override
    public void resumePush() {
        // Only after the poll has set pushState, so no push begins before the server status allows
        // one.
        if (liveActive && !liveStreamer.isPushing() && pushState != 0) {
            startPush();
        }
    }

    @Override
    public void saveCameraStatus(int status) {
        // commit writes synchronously; getCameraStatus returns 0 for a user with nothing saved.
        getSharedPreferences().edit().putInt(getSpKeyCameraStatus(), status).commit();
    }

    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private String getSpKeyCameraStatus() {
        return SP_KEY_CAMERA_STATUS_PREFIX + puid;
    }

    private int getCameraStatus() {
        return getSharedPreferences().getInt(getSpKeyCameraStatus(), 0);
    }

    @Override
    public void onPushStatusChanged(LiveStreamer.PushStatus status, String message) {
        // STOP shows a status overlay with the streamer's message, and tapping it closes the
        // window; any status other than STOP or PUSHING is ignored.
        if (status.equals(LiveStreamer.PushStatus.STOP)) {
            liveStreamer.showStatus(true, false, true, message, true, onWindowTapListener);
        } else if (status.equals(LiveStreamer.PushStatus.PUSHING)) {
            liveStreamer.showPushing();
        }
    }

    @Override
    public void onBack() {
        // A classroom callback takes precedence; only without one is the close menu shown.
        if (classRoomCallback != null) {
            classRoomCallback.onExitRequested();
        } else if (windowManager != null) {
            windowManager.showCloseMenu(findViewById(R.id.streamer_window), windowStyleListener);
        }
    }

    @Override
    public void onShareClick() {
        LiveDetailLauncher.launch(getContext(), liveParams, pageUrl);
    }

    /**
     * Shown when startLive is called while a stream is live. It cannot be cancelled, so it stays
     * until its single button is pressed.
     */
    private void showLiveAlert() {
        new AlertDialog.Builder(getContext())
                .setMessage("当前正在直播哦")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Both callbacks are told when both are set.
     */
    @Override
    public void onWindowSizeChanged(WindowStyle style, int windowWidth, int windowHeight) {
        if (liveCallback != null) {
            liveCallback.onWindowSizeChanged(style, windowWidth, windowHeight);
        }
        if (classRoomCallback != null) {
            classRoomCallback.onWindowChanged(style, windowWidth, windowHeight);
        }
    }

    private void initPlayer() {
        livePlayer = new LivePlayerView(getContext(), findViewById(R.id.player_window));
        livePlayer.setListener(this);
        livePlayer.hide();
    }

    /**
     * Requires liveParams; plays the RTMP pull URL.
     */
    public void startPlayer() {
        playerActive = true;
        livePlayer.play(liveParams.getPullUrl().getRtmpPullUrl());
    }

    /**
     * Viewer teardown. Both handlers are cleared, so no poll or report stays queued. reset and
     * onLiveBack run before liveParams is nulled, because both need it. liveActive is not changed
     * here.
     */
    public void stopLive() {
        playerActive = false;
        livePlayer.hide();
        livePlayer.stop();
        livePlayer.reset(liveParams.getType() == 1);
        playerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        if (liveCallback != null) {
            liveCallback.onLiveBack(liveParams);
        }
        liveParams = null;
    }

    /**
     * Builds the red paper parameters from liveParams and hands them to the streamer or the
     * player, depending on whether the user owns the stream.
     */
    public void showReward() {
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setAppid("1");
        redPaperParam.setName(liveParams.getViewerName());
        redPaperParam.setDiscription(getContext().getString(R.string.live_reward));
        redPaperParam.setStype("8");
        redPaperParam.setSid(liveParams.getStreamName());
        redPaperParam.setLiveInfo(liveParams);
        if (isSelfLive(liveParams)) {
            liveStreamer.showReward(getPuidString(liveParams), redPaperParam);
        } else {
            livePlayer.showReward(getPuidString(liveParams), redPaperParam, liveParams.getStreamName());
        }
    }

    private AsyncTask reportTask;

    /**
     * Runs only while watching with params set. The form is posted in the background; any
     * exception is caught there, so onPostExecute runs after a failed attempt too. Example:
     * starting at second 0, if each post takes 1 second, reports go out at about 0, 11 and 22
     * seconds until watching stops or the host finishes.
     */
    private void reportViewerStatus() {
        if (playerActive && liveParams != null) {
            reportTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        String streamName = (String) params[0];
                        String vdoid = (String) params[1];
                        String url = ApiUrls.getViewerStatusUrl();
                        MultipartEntity httpEntity = new MultipartEntity();
                        httpEntity.addPart("streamName", new StringBody(streamName, Charset.forName("UTF-8")));
                        httpEntity.addPart("vdoid", new StringBody(vdoid, Charset.forName("UTF-8")));
                        httpEntity.addPart("puid", new StringBody(puid, Charset.forName("UTF-8")));
                        // An empty string is sent when the user has no avatar URL.
                        httpEntity.addPart("iconUrl",
                                new StringBody(userInfo.getAvatarUrl() == null ? "" : userInfo.getAvatarUrl(),
                                        Charset.forName("UTF-8")));
                        httpEntity.addPart("userName",
                                new StringBody(userInfo.getRealName(), Charset.forName("UTF-8")));
                        httpEntity.addPart("isStart", new StringBody((firstPush ? 0 : 1) + "", Charset.forName("UTF-8")));
                        String result = NetworkUtils.postMultipart(url, httpEntity);
                        firstPush = false;
                        Logger.d("Live Response View Status : result = " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    if (!ImageLoader2.isContextFinishing(getContext())) {
                        if (playerActive && liveParams != null) {
                            // Pending reports are removed before posting, so only one delayed
                            // report is queued, even when onResumeLive has already started a
                            // report.
                            playerHandler.removeCallbacksAndMessages(null);
                            playerHandler.postDelayed(reportRunnable, 10 * 1000);
                        }
                    }
                }
            };
            // The order of these two arguments matches params[0] and params[1] in doInBackground.
            reportTask.execute(liveParams.getStreamName(), liveParams.getVdoid());
        }
    }

    private Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            reportViewerStatus();
        }
    };

    @Override
    public void onLiveClosed() {
        stopLive();
    }

    @Override
    public void onShareFromPlayer() {
        LiveDetailLauncher.launch(getContext(), liveParams, pageUrl);
    }

    @Override
    public void onPlayerWindowSizeChanged(WindowStyle style, int windowWidth, int windowHeight) {
        if (liveCallback != null) {
            liveCallback.onPlayerWindowSizeChanged(style, windowWidth, windowHeight);
        }
        if (classRoomCallback != null) {
            classRoomCallback.onWindowChanged(style, windowWidth, windowHeight);
        }
    }

    @Override
    public long getLiveReplayStartTime() {
        return 0;
    }

    private Runnable checkStatusRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleStatusCheck();
        }
    };

    /**
     * Sends one status request now and removes any pending poll, so only one request chain runs.
     * The next poll is posted by statusCallback when the response arrives, not here.
     */
    private void scheduleStatusCheck() {
        if (mainHandler != null) {
            if (liveParams != null) {
                if (liveActive || playerActive) {
                    mainHandler.removeCallbacksAndMessages(null);
                    roomManager.requestStatus(liveParams.getStreamName(), liveParams.getVdoid(), statusCallback);
                }
            }
        }
    }

    /**
     * Responses for another stream name, such as a late reply from an earlier session, are
     * ignored, as are responses arriving once the context is finishing. When streaming: status 4
     * interrupts the push and shows the end message. While not pushing, status 1 interrupts the
     * push and shows an overlay, and any other status sets pushState and calls startPush. When
     * watching: status 0 or 4 shows a message with a close action and stops playback, 3 shows a
     * message with no action and stops, and 1 starts playback if it is not already playing.
     */
    private LiveStatusListener statusCallback = new LiveStatusListener() {
        @Override
        public void onStatusChanged(String streamName, int status) {
            if (!ImageLoader2.isContextFinishing(getContext())) {
                if (liveParams != null && StringUtils.isEqual(streamName, liveParams.getStreamName())) {
                    if (status != SKIP_STATUS_CODE) {
                        if (isSelfLive(liveParams)) {
                            if (liveActive) {
                                if (status == 4) {
                                    liveStreamer.interruptPush();
                                    liveStreamer.showStatus(true, false, true, "直播已结束", true, onWindowTapListener);
                                } else {
                                    if (liveActive && !liveStreamer.isPushing()) {
                                        if (status == 1) {
                                            liveStreamer.interruptPush();
                                            liveStreamer.showStatus(true, false, true, "正在直播", true, onWindowTapListener);
                                        } else {
                                            pushState = 1;
                                            startPush();
                                        }
                                    }
                                }
                            }
                        } else {
                            if (playerActive) {
                                if (status == 0) {
                                    livePlayer.showStatusWithAction(false, "直播尚未开始", "关闭", closeClickListener);
                                    livePlayer.stop();
                                } else if (status == 1) {
                                    if (!livePlayer.isPlaying()) {
                                        livePlayer.showLoading();
                                        startPlayer();
                                        livePlayer.hideStatus();
                                    }
                                } else {
                                    if (status == 3) {
                                        livePlayer.showStatusWithAction(true, "主播中断了直播，请稍后...", null, null);
                                        livePlayer.stop();
                                    } else if (status == 4) {
                                        livePlayer.showStatusWithAction(false, "直播已结束", "关闭", closeClickListener);
                                        livePlayer.stop();
                                    }
                                }
                            }
                        }
                    }
                    // Polling continues every 5 seconds while either session is active; status 4
                    // ends the chain.
                    if ((liveActive || playerActive) && status != 4) {
                        mainHandler.removeCallbacksAndMessages(null);
                        mainHandler.postDelayed(checkStatusRunnable, 5000);
                    }
                }
            }
        }
    };
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopLive();
        }
    };

    /**
     * The params' puid is turned into a string and compared with the user's puid. Example: a puid
     * of 123 becomes "123" and matches a user puid of "123"; null params never match.
     */
    public boolean isSelfLive(LiveParams liveParams) {
        return liveParams != null && StringUtils.isEqual(getPuidString(liveParams), puid);
    }

    public static String getPuidString(LiveParams liveParams) {
        return liveParams == null ? null : (liveParams.getPuid() + "");
    }


    /**
     * While streaming, codes 1, 0 and -1 close the window with that code and notify the classroom,
     * but only when a classroom callback is set; any other code opens the close menu. Viewing
     * stops the live session. The method returns false only when no session is active, so the
     * caller handles back itself.
     */
    public boolean onBackKey(int code) {
        if (liveActive) {
            if (code == 1 || code == 0 || code == -1) {
                if (classRoomCallback != null) {
                    if (windowManager != null) {
                        windowManager.close(code, windowStyleListener);
                    }
                    classRoomCallback.onCloseRequested();
                }
                return true;
            } else {
                if (windowManager != null) {
                    windowManager.showCloseMenu(findViewById(R.id.streamer_window), windowStyleListener);
                }
                return true;
            }
        } else if (playerActive) {
            stopLive();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The same as onBackKey, except that streaming always opens the close menu.
     */
    public boolean handleBack() {
        if (liveActive) {
            if (windowManager != null) {
                windowManager.showCloseMenu(findViewById(R.id.streamer_window), windowStyleListener);
            }
            return true;
        } else if (playerActive) {
            stopLive();
            return true;
        } else {
            return false;
        }
    }

    /**
     * onPauseLive cleared both handlers, so the report loop and the status poll are restarted here
     * after the parts resume.
     */
    public void onResumeLive() {
        if (liveActive) {
            liveStreamer.resume();
        }
        if (playerActive) {
            livePlayer.resume();
            reportViewerStatus();
        }
        if (liveActive || playerActive) {
            scheduleStatusCheck();
        }
        roomManager.resume();
    }

    /**
     * The running report is cancelled with interruption, and both loops are cleared, so no request
     * is sent while paused.
     */
    public void onPauseLive() {
        if (liveActive) {
            liveStreamer.pause();
        }
        if (playerActive) {
            livePlayer.pause();
            if (reportTask != null) {
                reportTask.cancel(true);
            }
            playerHandler.removeCallbacksAndMessages(null);
        }
        mainHandler.removeCallbacksAndMessages(null);
        roomManager.pause();
    }

    /**
     * Releases both children and the room manager, whatever the session state.
     */
    public void onDestroyLive() {
        liveStreamer.release();
        livePlayer.release();
        roomManager.release();
    }

    /**
     * Tapping a status overlay closes the streamer window with code -1 and passes the streaming
     * teardown listener.
     */
    private View.OnClickListener onWindowTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (windowManager != null) {
                windowManager.close(-1, windowStyleListener);
            }
        }
    };

    public void setOnLiveCallback(LiveCallback liveCallback) {
        this.liveCallback = liveCallback;
    }

    public void setOnClassRoomLiveCallback(ClassRoomLiveCallback callback) {
        classRoomCallback = callback;
    }

    /**
     * Streaming teardown: clears liveActive, stops the poll, stops and hides the streamer, resets
     * it and reports onLiveExit before liveParams is nulled. playerHandler is left alone.
     */
    private LiveWindowManager.OnCloseListener windowStyleListener = new LiveWindowManager.OnCloseListener() {

        @Override
        public void onClose() {
            liveActive = false;
            mainHandler.removeCallbacksAndMessages(null);
            liveStreamer.stopPush();
            liveStreamer.hide();
            liveStreamer.reset();
            if (liveCallback != null) {
                liveCallback.onLiveExit(liveParams);
            }
            liveParams = null;
        }
    };

    public boolean isSoftKeyboardShowing() {
        return softKeyboardShowing;
    }

    public void setSoftKeyboardShowing(boolean softKeyboardShowing) {
        this.softKeyboardShowing = softKeyboardShowing;
        if (liveStreamer != null) {
            liveStreamer.setSoftKeyboardShowing(softKeyboardShowing);
        }
        if (livePlayer != null) {
            livePlayer.setReady(softKeyboardShowing);
        }
    }

    public LiveStreamer getLiveStreamer() {
        return liveStreamer;
    }

    public LivePlayerView getLivePlayer() {
        return livePlayer;
    }

    /**
     * Routes by the owner of the current params; it does nothing without a session.
     */
    public void setWindowStyle(WindowStyle windowStyle) {
        if (liveParams != null) {
            if (isSelfLive(liveParams)) {
                liveStreamer.setWindowStyle(windowStyle);
            } else {
                livePlayer.setWindowStyle(windowStyle);
            }
        }
    }

    /**
     * These view toggles follow streamerMode, the mode chosen by the last startLive not refused,
     * not which mode is active now.
     */
    public void setLeftButtonVisible(int visible) {
        if (streamerMode) {
            liveStreamer.setLeftButtonVisibility(visible);
        } else {
            livePlayer.setLeftButtonVisibility(visible);
        }
    }

    /**
     * Title, viewer count and camera switch exist only on the streamer, so these setters do
     * nothing in viewer mode.
     */
    public void setTitle(String title) {
        if (streamerMode) {
            liveStreamer.setTitle(title);
        }
    }

    public void setTitleVisible(int visible) {
        if (streamerMode) {
            liveStreamer.setTitleVisibility(visible);
        }
    }

    public void setForwardVisible(int visible) {
        if (streamerMode) {
            liveStreamer.setForwardButtonVisibility(visible);
        } else {
            livePlayer.setForwardButtonVisibility(visible);
        }
    }

    public void setRightButtonVisible(int visible) {
        if (streamerMode) {
            liveStreamer.setRightButtonVisibility(visible);
        } else {
            livePlayer.setRightButtonVisibility(visible);
        }
    }

    public void setAnchorVisible(int visible) {
        if (streamerMode) {
            liveStreamer.setAnchorVisibility(visible);
        } else {
            livePlayer.setAnchorNameVisibility(visible);
        }
    }

    /**
     * Only the player shows an anchor avatar, so this setter does nothing in streaming mode.
     */
    public void setAnchorImageVisible(int visible) {
        if (!streamerMode) {
            livePlayer.setAvatarVisibility(visible);
        }
    }

    public void setTimerVisible(int visible) {
        if (streamerMode) {
            liveStreamer.setTimerVisibility(visible);
        } else {
            livePlayer.setTimerVisibility(visible);
        }
    }

    public void setViewRewardVisible(int visible) {
        if (streamerMode) {
            liveStreamer.setRewardVisibility(visible);
        } else {
            livePlayer.setRewardVisibility(visible);
        }
    }

    public void setViewerCountVisible(int visible) {
        if (streamerMode) {
            liveStreamer.setViewerCountVisibility(visible);
        }
    }

    public void setSwitchCameraVisible(int visible) {
        if (streamerMode) {
            liveStreamer.setSwitchCameraVisibility(visible);
        }
    }

    public void setZoomButtonVisible(int visible) {
        if (streamerMode) {
            liveStreamer.setZoomButtonVisibility(visible);
        } else {
            livePlayer.setZoomButtonVisibility(visible);
        }
    }

    /**
     * The listener is stored, but it reaches a child only when a session exists at the time of
     * this call.
     */
    public void setWindowClickListener(WindowClickListener windowClickListener) {
        this.windowClickListener = windowClickListener;
        if (liveParams != null) {
            if (isSelfLive(liveParams)) {
                liveStreamer.setWindowClickListener(windowClickListener);
            } else {
                livePlayer.setWindowListener(windowClickListener);
            }
        }
    }

    /**
     * Always read from the streamer, whichever mode is in use.
     */
    public WindowStyle getWindowStyle() {
        return liveStreamer.getWindowStyle();
    }
}
