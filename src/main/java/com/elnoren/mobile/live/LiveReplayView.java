/*
 * Drives a replay video player inside a supplied root view. A KSYMediaPlayer renders onto a
 * SurfaceView, and the class wires the player's callbacks, a seek bar and clock, a status panel, a
 * control overlay and three window sizes. Construction measures the screen, binds the views,
 * builds the player and lays out the NORMAL window; callers then call reset and startPlayback, and
 * later stopPlayback or release. The player callbacks update the shared flags started, paused and
 * prepared and the stored video size, which decide whether a stalled stream is retried and how
 * each layout sizes the surface.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.event.ClosePanelEvent;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginLauncher;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.redpaper.ViewReward;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.fanzhou.widget.CircleImageView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

import java.net.URLEncoder;

/**
 * Handles clicks for its own views and gives the chat fragment the current playback position as
 * the barrage delay; one instance owns one player until release.
 */
public class LiveReplayView implements View.OnClickListener, LiveChatFragment.BarrageDelayProvider {

    private final static String TAG = LiveReplayView.class.getSimpleName();
    private final static float SCALE_SMALL = 0.5f;
    private final static float SCALE_MEDIUM = 0.75f;
    private final static float SCALE_LARGE = 1.25f;

    /**
     * Base player box used when no video size is known. It is mutable and static, so every
     * construction rewrites it in initDisplaySize and all instances share the last value.
     */
    private static int defaultWidth = 480;
    private static int defaultHeight = 640;
    /**
     * Evaluated once at class load from the initial 480x640, so these stay 360, 480 and 320
     * whatever initDisplaySize later does to defaultWidth and defaultHeight.
     */
    private static final int SMALL_WIDTH = (int)(defaultWidth * SCALE_MEDIUM);
    private static final int SMALL_HEIGHT= (int)(defaultHeight * SCALE_MEDIUM);
    private static final int HALF_HEIGHT = (int)(defaultHeight * SCALE_SMALL);

    private Context context;
    private View rootView;
    private View playerContent;
    private RelativeLayout layer;
    private ProgressBar pullLoadingBar;
    private SurfaceView surfaceView;
    private View focusPanel;
    private View statusPanel;
    private ProgressBar loadingBar;
    private TextView statusText;
    private Button statusButton;
    private View controlPanel;
        private View toolbar;
        private ImageButton leftButton;
        private ImageButton forwardButton;
        private View bottomBar;
            private CircleImageView anchorAvatar;
            private TextView anchorName;
            private TextView timerText;
            private ViewReward rewardView;
            private ImageButton zoomButton;
            private ImageButton playButton;
        private SeekBar progressSeekBar;

    private KSYMediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private PowerManager.WakeLock wakeLock;

    private int videoWidth;
    private int videoHeight;
    private int screenWidth;
    private int screenHeight;

    /**
     * started means a source was set and prepareAsync issued, with no stop since; paused is set
     * only by pausePlayback; prepared turns true in onPrepared and is cleared by startPlayback and
     * stopPlayback. reloadTask and onPlaybackStalled read these to decide whether to retry.
     */
    private boolean started;
    private boolean paused;
    private boolean prepared;
    private boolean controlsLocked;
    /**
     * handler carries the reload retry, the controls auto-hide and the delayed LARGE layout;
     * delayHandler carries only the one-second progress tick, so clearing one never cancels the
     * other's tasks.
     */
    private Handler handler = new Handler();
    private Handler delayHandler = new Handler();

    private LivePlayerListener replayListener;
    /**
     * Set inside the layout methods, not in setWindowStyle, so during the 200 ms wait before a
     * LARGE layout it still holds the previous style.
     */
    private WindowStyle windowStyle = WindowStyle.NORMAL;
    /**
     * Timestamp of the last accepted click; a rejected click leaves it unchanged, so the window
     * always counts from the last accepted one.
     */
    private long lastClickTime;

    /**
     * Target of a user drag on the seek bar, in the player's position units. It is kept between
     * drags, so a touch that ends without a change seeks to the last stored value.
     */
    private int seekPosition = 0;
    /**
     * Stored by reset; when true, the LARGE layout rotates the video and overlay, and the other
     * layouts undo that rotation.
     */
    private boolean landscape;

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The setProgress calls from updateProgress also arrive here with fromUser false and
            // are ignored, so the ticking clock never overwrites the drag target.
            if (fromUser) {
                seekPosition = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks once when the thumb is released rather than on every move, then redraws the
            // bar and clock at the target at once instead of waiting for the next tick.
            player.seekTo(seekPosition);
            updateProgress(seekPosition);
        }
    };

    private Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            // Zero means read the live position; updateProgress reposts this task, so the tick
            // keeps itself going until the player is released.
            updateProgress(0);
        }
    };

    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            // A pause or stopPlayback between the stall and this retry turns it into a no-op apart
            // from clearing the spinner.
            if (started && !paused) {
                try {
                    if (player != null) {
                        // A prepared stream is reloaded in place from the same source; one that
                        // never prepared starts over through reset and prepareAsync with the
                        // stored path.
                        if (prepared) {
                            player.reload(player.getDataSource(), false);
                        } else {
                            startPlayback(player.getDataSource());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hideLoading();
            }
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
            // Keeps the newest holder so a later startPlayback attaches the player to the current
            // surface.
            surfaceHolder = surfaceholder;
            if (player != null && player.isPlaying()) {
                player.setVideoScalingMode(2);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            if (player != null) {
                surfaceholder.setFormat(-2);
                // Re-attaches the player whenever the surface is recreated; surfaceDestroyed
                // detaches it again.
                player.setDisplay(surfaceholder);
                player.setScreenOnWhilePlaying(true);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            if (player != null) {
                // Detaches so the player stops drawing to a surface that is going away.
                player.setDisplay(null);
            }
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

        }
    };

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            Logger.d("onPrepared()");
            // Reached after prepareAsync from startPlayback or a reload: marks the stream
            // prepared, reads the real video size and re-applies the current window style so the
            // surface matches it.
            prepared = true;
            hideLoading();
            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
            if (videoWidth > 0 && videoHeight > 0) {
                setWindowStyle(windowStyle);
            }
            Logger.d("Video Width : " + videoWidth + " Height : " + videoHeight);
            player.setVideoScalingMode(2);
            player.start();
            if (replayListener != null) {
                // The listener may ask to begin part way through. The seek happens only when 0 <
                // startTime < duration: startTime 30000 with duration 600000 moves bar and player
                // to 30000, while a start of 0 or one at or past the end plays from the beginning.
                long startTime = replayListener.getLiveReplayStartTime();
                long duration = player.getDuration();
                if (startTime > 0 && startTime < duration) {
                    updateProgress((int) startTime);
                    player.seekTo(startTime);
                } else {
                    updateProgress(0);
                }
            } else {
                updateProgress(0);
            }
            hideStatus();
            // Acquired at each prepare; stopPlayback releases it only if it is still held.
            wakeLock.acquire();
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Logger.d("onCompletion()");
            // prepared must be read before stopPlayback clears it. A completion before the stream
            // ever prepared is treated as a failed load: started is set back to true because
            // stopPlayback just cleared it and onPlaybackStalled retries only while started.
            boolean wasPrepared = prepared;
            stopPlayback();
            if (!wasPrepared) {
                started = true;
                onPlaybackStalled();
            }
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int infoType, int extra) {
            // Buffering start and end show and hide the pull spinner; the reload request reloads
            // the same source in accurate mode and keeps the spinner up until the reload-success
            // code hides it. Other codes are ignored, and false is returned for all.
            switch (infoType) {
                case 701://开始缓冲
                    Logger.d("Buffering Start.");
                    LiveReplayView.this.showLoading();
                    break;
                case 702://结束缓冲。
                    Logger.d("Buffering End.");
                    LiveReplayView.this.hideLoading();
                    break;
                case 40020://网络视频reload播放
                    Logger.d("reload video");
                    if(player != null){
                        LiveReplayView.this.showLoading();
                        player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                    }
                    break;
                case 50001://播放网络视频reload成功。
                    Logger.d("Succeed to reload video.");
                    LiveReplayView.this.hideLoading();
                    break;
            }
            return false;
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int w, int h, int r1, int r2) {
            // Only a positive size that differs from the stored one triggers a relayout; the
            // stored size is read back from the player rather than taken from w and h.
            if (w > 0 && h > 0) {
                if (w != videoWidth || h != videoHeight) {
                    videoWidth = iMediaPlayer.getVideoWidth();
                    videoHeight = iMediaPlayer.getVideoHeight();
                    if (videoWidth > 0 && videoHeight > 0) {
                        setWindowStyle(windowStyle);
                    }
                    if (player != null) {
                        player.setVideoScalingMode(2);
                    }
                }
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Every error, whatever its code, is only logged here and then handed to
            // onPlaybackStalled for a delayed retry.
            switch (what) {
                case 1:
                    Log.e(TAG, "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                    break;
                case -1004:
                    Log.e(TAG, "网络连接超时" + what + ",extra:" + extra);
                    break;
                default:
                    Log.e(TAG, "OnErrorListener, Error:" + what + ",extra:" + extra);
                    break;
            }
            onPlaybackStalled();
            return false;
        }
    };

    private final IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            Log.e(TAG, "onSeekComplete()");
        }
    };

    public LiveReplayView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        // Order matters: the screen size and default box must exist before the first layout, and
        // views must be bound before the player is wired and laid out. This first NORMAL layout
        // runs with videoWidth zero and landscape false, so it uses the default box unrotated.
        initDisplaySize(context);
        initViews();
        initPlayer();
        setWindowStyle(WindowStyle.NORMAL);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Created here but acquired only in onPrepared.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "replay_lock");
    }

    private void initDisplaySize(Context context) {
        // Starts from 480x640 each time and scales by screen height: up to 960 px halves it
        // (240x320), up to 1280 px takes three quarters (360x480), 1281 to 1920 keeps 480x640, and
        // above 1920 scales by 1.25 (600x800). The compound assignment truncates the float product
        // back to int.
        defaultWidth = 480;
        defaultHeight = 640;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (screenHeight <= 960) {
            defaultWidth *= SCALE_SMALL;
            defaultHeight *= SCALE_SMALL;
        } else if (screenHeight <= 1280) {
            defaultWidth *= SCALE_MEDIUM;
            defaultHeight *= SCALE_MEDIUM;
        } else if (screenHeight > 1920) {
            defaultWidth *= SCALE_LARGE;
            defaultHeight *= SCALE_LARGE;
        }
    }

    private void initViews() {
        playerContent = rootView.findViewById(R.id.player_content);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.sv_player);
        // Places this surface above an ordinary SurfaceView in the same window but still behind
        // the window's own views, and keeps it transparent until video is drawn.
        surfaceView.setZOrderMediaOverlay(true);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(surfaceCallback);

        layer = (RelativeLayout) rootView.findViewById(R.id.layer);

        pullLoadingBar = (ProgressBar) rootView.findViewById(R.id.pb_pull_loading);

        focusPanel = rootView.findViewById(R.id.focus_panel);
        // Clicks on the focus panel and the control buttons all go to onClick, which debounces
        // them and dispatches by view id.
        focusPanel.setOnClickListener(this);

        statusPanel = rootView.findViewById(R.id.status_panel);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        statusButton = (Button) rootView.findViewById(R.id.btn_status_operate);
        statusButton.setOnClickListener(this);

        controlPanel = rootView.findViewById(R.id.control_panel);
        toolbar = rootView.findViewById(R.id.toolbar);
        leftButton = (ImageButton) rootView.findViewById(R.id.ibtn_left);
        leftButton.setOnClickListener(this);
        forwardButton = (ImageButton) rootView.findViewById(R.id.ibtn_forward);
        forwardButton.setOnClickListener(this);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        anchorAvatar = (CircleImageView) rootView.findViewById(R.id.iv_anchor);
        anchorName = (TextView) rootView.findViewById(R.id.tv_anchor);
        timerText = (TextView) rootView.findViewById(R.id.tv_timer);
        rewardView = (ViewReward) rootView.findViewById(R.id.vr_reward);
        zoomButton = (ImageButton) rootView.findViewById(R.id.ibtn_zoom);
        zoomButton.setOnClickListener(this);
        playButton = (ImageButton) rootView.findViewById(R.id.ibtn_play);
        playButton.setOnClickListener(this);
        progressSeekBar = (SeekBar) rootView.findViewById(R.id.sb_progress);
        progressSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * Sets the bar's max to the duration and its progress to start, or to the live position when
     * start is 0 or negative, and writes current/total from TimeUtils into the clock. Returns the
     * shown position, or -1 without posting a tick once the player is released, which is the only
     * way the tick stops.
     */
    public int updateProgress(int start) {
        if (player == null) return -1;
        long position = start > 0 ? start : player.getCurrentPosition();
        long duration = player.getDuration();
        progressSeekBar.setMax((int) duration);
        progressSeekBar.setProgress((int) position);
        if (position >= 0) {
            String currentTime = TimeUtils.formatTime(position);
            String totalTime = TimeUtils.formatTime(duration);
            String[] result = TimeUtils.formatProgress(currentTime, totalTime);
            String timeProgress = result[0] + "/" + result[1];
            timerText.setText(timeProgress);
        }
        // Removing before posting keeps a single pending tick even though seeks and onPrepared
        // call this as well.
        delayHandler.removeCallbacks(updateProgressTask);
        delayHandler.postDelayed(updateProgressTask, 1000);
        return (int) position;
    }

    public void showAnchor(final String userId, String avatar, String name) {
        // Loads the avatar with the default head image as placeholder; both avatar and name open
        // the anchor's profile, and only for a logged-in user. reset clears both listeners.
        ImageLoader2.load(context, avatar, anchorAvatar, R.drawable.icon_user_head_portrait);
        anchorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance(context).isLoggedIn()) {
                    LoginLauncher.showUserInfo(context, null, userId);
                }
            }
        });
        anchorName.setText(name);
        anchorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance(context).isLoggedIn()) {
                    LoginLauncher.showUserInfo(context, null, userId);
                }
            }
        });
    }

    public void showReward(final String userId, final RedPaperParam param, final String sid) {
        // On a reward tap by a logged-in user, opens the common web viewer on the reward URL with
        // a form-encoded POST body; the category 12 in that body is the same value passed to bind
        // here.
        rewardView.bind(2, null, userId, 12, param);
        rewardView.setOnRewardListener(new ViewReward.OnRewardListener() {
            @Override
            public void onReward() {
                if (LoginManager.getInstance(context).isLoggedIn()) {
                    try {
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setTitle(context.getString(R.string.common_reward));
                        params.setUrl(ApiUrls.getRewardUrl());
                        params.setUseClientTool(2);
                        // Each value goes through String.valueOf, so a null userId or sid is sent
                        // as the text null; the param is serialised to JSON, and every value is
                        // URL-encoded in UTF-8, giving category=12&puid=...&sid=...&res=....
                        String postData = String.format("category=%d&puid=%s&sid=%s&res=%s", 12,
                                URLEncoder.encode(String.valueOf(userId), "UTF-8"),
                                URLEncoder.encode(String.valueOf(sid), "UTF-8"),
                                URLEncoder.encode(String.valueOf(JsonHelper.getInstance().toJson(param)), "UTF-8"));
                        params.setPostData(postData);
                        intent.putExtra("webViewerParams", params);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initPlayer() {
        // The player is built once and wired to every callback above; after release sets it to
        // null, the methods that check for null do nothing.
        player = new KSYMediaPlayer.Builder(context).build();
        player.setOnBufferingUpdateListener(bufferingListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnInfoListener(infoListener);
        player.setOnVideoSizeChangedListener(videoSizeListener);
        player.setOnErrorListener(errorListener);
        player.setOnSeekCompleteListener(seekCompleteListener);
        player.setScreenOnWhilePlaying(true);
        player.setBufferTimeMax(3);
        player.setTimeout(20, 30);
    }

    /**
     * Prepares the view for a new replay: cancels a pending retry, forgets the video size and
     * playback flags, returns to the default NORMAL box, clears the anchor and fills in the close
     * status. prepared and the player itself are left to startPlayback.
     */
    public void reset(boolean landscape) {
        handler.removeCallbacks(reloadTask);
        videoWidth = 0;
        videoHeight = 0;
        started = false;
        paused = false;
        // landscape is assigned only after this layout, so this NORMAL layout still sees the
        // previous flag; the new one applies from the next layout.
        setWindowStyle(WindowStyle.NORMAL);
        anchorAvatar.setImageResource(R.drawable.icon_user_head_portrait);
        anchorAvatar.setOnClickListener(null);
        anchorName.setText("");
        anchorName.setOnClickListener(null);
        hideLoading();
        showCloseStatus();
        this.landscape = landscape;
    }

    private void showCloseStatus() {
        // Fills the status panel with a close label and empty text but leaves the panel hidden; a
        // later showStatus or showStatusAction makes it visible.
        statusPanel.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        statusText.setText("");
        statusText.setVisibility(View.VISIBLE);
        statusButton.setText("关闭");
        statusButton.setOnClickListener(null);
        statusButton.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        pullLoadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        pullLoadingBar.setVisibility(View.GONE);
    }

    public void showEmptyStatus() {
        showStatus(null);
    }

    /**
     * Shows the panel with its spinner and, when status is non-empty, its text; the button is
     * always hidden. showEmptyStatus passes null, giving a spinner alone.
     */
    public void showStatus(String status) {
        loadingBar.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(status)) {
            statusText.setText(status);
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
        statusButton.setVisibility(View.GONE);
        statusPanel.setVisibility(View.VISIBLE);
    }

    public void hideStatus() {
        statusPanel.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * The button label changes only when button is non-empty, otherwise keeping its old text, and
     * the button is shown only when a listener is given. The text is set even when empty and then
     * hidden.
     */
    public void showStatusAction(boolean showProgress, String status, String button, View.OnClickListener listener) {
        if (showProgress) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
        statusText.setText(status);
        if (!StringUtils.isEmpty(status)) {
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(button)) {
            statusButton.setText(button);
        }
        statusButton.setOnClickListener(listener);
        if (listener != null) {
            statusButton.setOnClickListener(listener);
            statusButton.setVisibility(View.VISIBLE);
        }
        statusPanel.setVisibility(View.VISIBLE);
    }

    /**
     * A null or blank path returns with nothing changed. Otherwise the player is reset and loaded
     * asynchronously, and onPrepared starts playback later. started turns true before preparation
     * ends, so a failure before prepare still counts as started for the retry logic.
     */
    public void startPlayback(String path) {
        try {
            if (path == null || path.trim().length() == 0) {
                return;
            }
            prepared = false;
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
            // Attaches the current holder, which surfaceChanged keeps up to date.
            player.setDisplay(surfaceHolder);
            started = true;
            playButton.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most one retry pending by removing the old one first; the spinner and a retry three
     * seconds later follow only while started and not paused, so an error while paused schedules
     * nothing.
     */
    private void onPlaybackStalled() {
        handler.removeCallbacks(reloadTask);
        if (started && !paused) {
            showLoading();
            handler.postDelayed(reloadTask, 3000);
        }
    }

    public void stopPlayback() {
        // prepared is cleared even when not started. When started, the player stops, the wake lock
        // is dropped if held and the icon returns to play; the data source stays, so
        // togglePlayback can start again from it.
        prepared = false;
        if (started) {
            if (player != null) {
                player.stop();
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            started = false;
            playButton.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks within 400 ms of the previous one
        if ((System.currentTimeMillis() - lastClickTime) > 400) {
            lastClickTime = System.currentTimeMillis();
        } else return;
        // The focus panel restores NORMAL from SMALL, otherwise toggles the controls and asks
        // other panels to close; any other id first shows the controls, restarting their
        // five-second hide timer, then acts.
        int id = view.getId();
        if (id == R.id.focus_panel) {
            if (windowStyle.equals(WindowStyle.SMALL)) {
                setWindowStyle(WindowStyle.NORMAL);
            } else {
                toggleControls();
                EventBus.getDefault().post(new ClosePanelEvent());
            }
        } else {
            setControlsVisible(true);
            if (id == R.id.ibtn_left) {
                replayListener.onLiveClosed();
            } else if (id == R.id.ibtn_forward) {
                // Sharing is offered only to a logged-in user; for anyone else the tap only shows
                // the controls.
                if (LoginManager.getInstance(context).isLoggedIn())
                    replayListener.onShareFromPlayer();
            } else if (id == R.id.btn_status_operate) {
                // The listener set in initViews makes this button close the replay like the back
                // button; showCloseStatus and showStatusAction replace or remove that listener.
                replayListener.onLiveClosed();
            } else if (id == R.id.ibtn_zoom) {
                toggleZoom();
            } else if (id == R.id.ibtn_play) {
                togglePlayback();
            }
        }
    }

    /**
     * When not started, the stream restarts from the player's stored source through startPlayback
     * and prepares again; otherwise pause and resume alternate.
     */
    private void togglePlayback() {
        if (!started) {
            if (player != null) {
                startPlayback(player.getDataSource());
            }
        } else if (paused) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    public void showView() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hideView() {
        rootView.setVisibility(View.GONE);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The player and flag change only while started; the icon switches to pause either way.
     */
    public void resumePlayback() {
        if (player != null && started) {
            player.start();
            paused = false;
        }
        playButton.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
    }

    /**
     * The player and flag change only while started; the icon switches to play either way.
     */
    public void pausePlayback() {
        if (player != null && started) {
            player.pause();
            paused = true;
        }
        playButton.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
    }

    /**
     * Afterwards the progress tick stops at its next run and getBarrageDelay returns an empty
     * string.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void toggleControls() {
        if (controlPanel.getVisibility() == View.VISIBLE) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
        }
    }

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            controlPanel.setVisibility(View.GONE);
        }
    };

    /**
     * Every call dismisses the reward popup and cancels the pending hide; showing posts a new hide
     * five seconds later, so each button press extends the visible time.
     */
    private void setControlsVisible(boolean visible) {
        rewardView.dismiss();
        handler.removeCallbacks(hideControlsTask);
        if (visible) {
            handler.postDelayed(hideControlsTask, 5000);
            controlPanel.setVisibility(View.VISIBLE);
        } else {
            controlPanel.setVisibility(View.GONE);
        }
    }

    private void toggleZoom() {
        // NORMAL goes to LARGE; both LARGE and SMALL go back to NORMAL.
        if (windowStyle.equals(WindowStyle.NORMAL)) {
            setWindowStyle(WindowStyle.LARGE);
        } else {
            setWindowStyle(WindowStyle.NORMAL);
        }
    }

    public void setWindowStyle(WindowStyle windowStyle) {
        // LARGE first asks other panels to close, then lays out after 200 ms on handler; SMALL and
        // NORMAL lay out at once. Callers re-apply the current style when the video size changes.
        if (windowStyle.equals(WindowStyle.LARGE)) {
            EventBus.getDefault().post(new ClosePanelEvent());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutLarge();
                }
            }, 200);
        } else if (windowStyle.equals(WindowStyle.SMALL)) {
            layoutSmall();
        } else {
            layoutNormal();
        }
    }

    /**
     * Fits the video into the screen width and the default height, keeping its aspect ratio. For a
     * 1080 px wide screen, defaultHeight 640 and 1280x720 video, ratio = min(1080/1280, 640/720) =
     * 0.84375, giving a 1080x607 surface in a full-width root 607 high. Without a known size the
     * default box is used.
     */
    private void layoutNormal() {
        windowStyle = WindowStyle.NORMAL;
        int playerHeight;
        if (videoWidth > 0 && videoHeight > 0) {
            float ratio = Math.min((float) screenWidth / videoWidth, (float) defaultHeight / videoHeight);
            int width = (int) (videoWidth * ratio);
            playerHeight = (int) (videoHeight * ratio);
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = playerHeight;
            rootView.setLayoutParams(params);
            rootView.invalidate();
            params = surfaceView.getLayoutParams();
            params.width = width;
            params.height = playerHeight;
            surfaceView.setLayoutParams(params);
            surfaceView.invalidate();
            // The buffer size is fixed only when the scaled size differs from the video's own
            // size.
            if (videoWidth != width || videoHeight != playerHeight) {
                surfaceView.getHolder().setFixedSize(width, playerHeight);
            }
            surfaceView.requestLayout();
        } else {
            playerContent.getWidth();
            playerHeight = defaultHeight;
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = defaultHeight;
            rootView.setLayoutParams(params);
            rootView.invalidate();
            params = surfaceView.getLayoutParams();
            params.width = defaultWidth;
            params.height = defaultHeight;
            surfaceView.setLayoutParams(params);
            surfaceView.invalidate();
            surfaceView.getHolder().setFixedSize(defaultWidth, defaultHeight);
            surfaceView.requestLayout();
        }
        // Undoes the rotation that a landscape LARGE layout gave the player and the overlay layer.
        if (landscape) {
            if (player != null) {
                player.setRotateDegree(0);
            }
            ViewGroup.LayoutParams params = layer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layer.setLayoutParams(params);
            layer.setRotation(0);
            layer.setX(0);
            layer.setY(0);
            layer.requestLayout();
        }
        zoomButton.setImageResource(R.drawable.ic_live_zoom_large);
        setControlsVisible(true);
        if (replayListener != null) {
            // The listener receives the content width and the chosen height so it can place the
            // rest of the screen around the player.
            replayListener.onPlayerWindowSizeChanged(windowStyle, playerContent.getWidth(), playerHeight);
        }
    }

    /**
     * Makes the root fill its parent and fits the video to the whole screen.
     */
    private void layoutLarge() {
        windowStyle = WindowStyle.LARGE;
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(params);
        rootView.invalidate();
        if (landscape) {
            // Video and overlay layer are rotated to fill the screen sideways
            float ratio;
            // Width and height are swapped against the screen: for a 1080x1920 screen and 1280x720
            // video, ratio = min(1920/1280, 1080/720) = 1.5, so the surface becomes 1080 wide and
            // 1920 tall while the player renders rotated by 270 degrees.
            if (videoWidth > 0 && videoHeight > 0) {
                ratio = Math.min((float) screenHeight / videoWidth, (float) screenWidth / videoHeight);
            } else {
                ratio = Math.min((float) screenHeight / defaultWidth, (float) screenWidth / defaultHeight);
            }
            int height = (int) ((videoWidth > 0 && videoHeight > 0 ? videoWidth : defaultWidth) * ratio);
            int width = (int) ((videoWidth > 0 && videoHeight > 0 ? videoHeight : defaultHeight) * ratio);
            params = surfaceView.getLayoutParams();
            params.width = width;
            params.height = height;
            surfaceView.setLayoutParams(params);
            surfaceView.invalidate();
            surfaceView.getHolder().setFixedSize(width, height);
            if (player != null) {
                player.setRotateDegree(270);
            }
            params = layer.getLayoutParams();
            // The overlay takes the screen's sideways size, 1900x1080 in the example with 20 px
            // off the long side, is rotated 90 degrees about its centre and moved back on screen:
            // X = (1080-1920)/2 = -420 and Y = ((1920-1080)-60)/2 = 390, in integer division.
            params.width = screenHeight - 20;
            params.height = screenWidth;
            layer.setLayoutParams(params);
            layer.setRotation(90.0f);
            layer.setX((screenWidth - screenHeight) / 2);
            layer.setY(((screenHeight - screenWidth) - 60) / 2);
            layer.requestLayout();
        } else {
            // The same 1280x720 video on a 1080x1920 screen gives ratio min(0.84375, 2.67) =
            // 0.84375 and a 1080x607 surface.
            float ratio;
            if (videoWidth > 0 && videoHeight > 0) {
                ratio = Math.min((float) screenWidth / videoWidth, (float) screenHeight / videoHeight);
            } else {
                ratio = Math.min((float) screenWidth / defaultWidth, (float) screenHeight / defaultHeight);
            }
            int width = (int) ((videoWidth > 0 && videoHeight > 0 ? videoWidth : defaultWidth) * ratio);
            int height = (int) ((videoWidth > 0 && videoHeight > 0 ? videoHeight : defaultHeight) * ratio);
            params = surfaceView.getLayoutParams();
            params.width = width;
            params.height = height;
            surfaceView.setLayoutParams(params);
            surfaceView.invalidate();
            surfaceView.getHolder().setFixedSize(width, height);
            if (landscape) {
                if (player != null) {
                    player.setRotateDegree(0);
                }
                params = layer.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layer.setLayoutParams(params);
                layer.setRotation(0);
                layer.setX(0);
                layer.setY(0);
                layer.requestLayout();
            }
        }
        zoomButton.setImageResource(R.drawable.ic_live_zoom_small);
        setControlsVisible(true);
        if (replayListener != null) {
            // Reports the root's last measured size, which can still be the previous layout's
            // until the new parameters are laid out.
            replayListener.onPlayerWindowSizeChanged(windowStyle, rootView.getWidth(), rootView.getHeight());
        }
    }

    /**
     * Shrinks root and surface to a window scaled from the fixed constants: portrait fixes the
     * width at 360, landscape the height at 320. 1280x720 video gives 360/1280 = 0.28125, a
     * 360x202 window, or in landscape 320/720, a 568x320 window; with no known size it is 360x480.
     */
    private void layoutSmall() {
        windowStyle = WindowStyle.SMALL;
        int width;
        int height;
        if (videoWidth > 0 && videoHeight > 0) {
            float ratio = landscape ? (float)HALF_HEIGHT / videoHeight : (float)SMALL_WIDTH / videoWidth;
            width = (int) (videoWidth * ratio);
            height = (int) (videoHeight * ratio);
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = width;
            params.height = height;
            rootView.setLayoutParams(params);
            rootView.invalidate();
            params = surfaceView.getLayoutParams();
            params.width = width;
            params.height = height;
            surfaceView.setLayoutParams(params);
            surfaceView.invalidate();
            surfaceView.getHolder().setFixedSize(width, height);
        } else {
            width = SMALL_WIDTH;
            height = SMALL_HEIGHT;
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = width;
            params.height = height;
            rootView.setLayoutParams(params);
            rootView.invalidate();
            params = surfaceView.getLayoutParams();
            params.width = SMALL_WIDTH;
            params.height = SMALL_HEIGHT;
            surfaceView.setLayoutParams(params);
            surfaceView.invalidate();
            surfaceView.getHolder().setFixedSize(SMALL_WIDTH, SMALL_HEIGHT);
        }
        if (landscape) {
            if (player != null) {
                player.setRotateDegree(0);
            }
            ViewGroup.LayoutParams params = layer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layer.setLayoutParams(params);
            layer.setRotation(0);
            layer.setX(0);
            layer.setY(0);
            layer.requestLayout();
        }
        zoomButton.setImageResource(R.drawable.ic_live_zoom_large);
        // Controls stay hidden in this style; a tap on the focus panel returns to NORMAL instead
        // of toggling them.
        setControlsVisible(false);
        if (replayListener != null) {
            replayListener.onPlayerWindowSizeChanged(windowStyle, width, height);
        }
    }

    /**
     * onClick calls this listener for the back, share and status buttons without a null check, so
     * it must be set before those controls can be tapped; the layout and prepare paths check for
     * null.
     */
    public void setReplayListener(LivePlayerListener listener) {
        replayListener = listener;
    }

    public void setControlsLocked(boolean locked) {
        controlsLocked = locked;
    }

    @Override
    public String getBarrageDelay() {
        return player == null ? "" : TimeUtils.formatPosition(player.getCurrentPosition());
    }

}
