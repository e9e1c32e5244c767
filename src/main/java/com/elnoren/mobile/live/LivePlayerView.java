/*
 * Drives a live video stream from a KSYMediaPlayer onto a SurfaceView inside a caller-supplied
 * root view, and manages the overlays around it. The constructor sizes a default box from the
 * screen, binds the views, builds the player with this object as every player listener, and
 * applies the NORMAL window style. play() loads a URL. onPrepared starts playback, takes the wake
 * lock and lays the window out again with the real video size. onCompletion and onError queue a
 * retry every three seconds while playing is true and paused is false. The three window styles
 * resize the root, surface and layer, and landscape LARGE rotates the picture.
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
 * Not a View itself, only a holder of views found in rootView. It serves as the click listener for
 * its own buttons and as the listener for all seven player callbacks it implements.
 */
public class LivePlayerView
        implements View.OnClickListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnSeekCompleteListener {
    private static final String TAG = LivePlayerView.class.getSimpleName();

    /**
     * Chosen by screen height in adjustSizeForDisplay. HALF_SCALE also derives halfHeight below.
     */
    private static final float SMALL_SCALE = 0.75f;
    private static final float HALF_SCALE = 0.5f;
    private static final float LARGE_SCALE = 1.25f;

    /**
     * Static, so every instance shares it. Each constructor resets it to 480 by 640 before
     * scaling, so repeated constructions do not compound the factor.
     */
    private static int defaultWidth = 480;
    private static int defaultHeight = 640;
    /**
     * Computed once when the class loads, from the initial 480 by 640. They are therefore 360, 480
     * and 320 whatever adjustSizeForDisplay later does to the default box.
     */
    private static final int smallWidth = (int) (defaultWidth * SMALL_SCALE);
    private static final int smallHeight = (int) (defaultHeight * SMALL_SCALE);
    private static final int halfHeight = (int) (defaultHeight * HALF_SCALE);

    private Context context;
    private View contentView;
    private ProgressBar loadingBar;
    private View focusPanel;

    private ImageButton zoomButton;
    private View rootView;
    private SurfaceView surfaceView;
    private View statusPanel;
    private TextView statusText;
    private Button operateButton;

    private View controlPanel;
    private View toolbar;
    private ImageButton leftButton;
    private CircleImageView anchorAvatar;
    private TextView anchorName;
    private ImageButton rightButton;
    private ImageButton forwardButton;
    private View bottomBar;
    private TextView timerText;
    private ViewReward rewardView;
    /**
     * Resized and rotated by 90 degrees in the landscape LARGE layout. The NORMAL and SMALL
     * layouts put it back to full size, no rotation and offset zero.
     */
    private RelativeLayout layer;
    /**
     * Spinner over the picture, shown while buffering, reloading or waiting for a retry. It is
     * separate from loadingBar inside the status panel.
     */
    private ProgressBar pullLoadingBar;

    /**
     * Set to null by release(), which is why callbacks and getters check it before use.
     */
    private KSYMediaPlayer player;
    /**
     * Not reference counted, so the acquire in every onPrepared, retries included, does not stack,
     * and a single release frees it.
     */
    private PowerManager.WakeLock wakeLock;
    private SurfaceHolder surfaceHolder;

    /**
     * Bound to the looper of the constructing thread. The retry, the control auto-hide and the
     * delayed LARGE layout all run there.
     */
    private Handler handler = new Handler();
    /**
     * Time of the last accepted click, used for the 400 ms debounce in onClick.
     */
    private long lastClickTime;
    /**
     * Set by a successful play() and cleared by stop() or reset(). Together with paused it decides
     * whether scheduleReconnect and retryRunnable try again.
     */
    private boolean playing;
    private boolean paused;
    private boolean ready;
    /**
     * Stored by reset(). When true, LARGE swaps the axes and rotates the picture and layer, and
     * NORMAL and SMALL undo that rotation.
     */
    private boolean landscape;
    /**
     * Zero means the size is not known yet, and the layouts then fall back to the default or small
     * box. Filled in onPrepared and cleared in reset().
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Read once from the display metrics in the constructor and never refreshed, so the layouts
     * keep using these values.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * The style most recently applied. LARGE is only recorded when its delayed layout runs, 200 ms
     * after setWindowStyle.
     */
    private WindowStyle windowStyle = WindowStyle.NORMAL;
    private LiveController.WindowClickListener windowListener;
    private LivePlayerListener listener;

    /**
     * Reconnect step posted by scheduleReconnect. It checks playing and paused again when it runs,
     * because stop(), reset() or pause() may have happened during the three-second wait; in that
     * case it only hides the spinner. Otherwise softReset keeps the player and its current data
     * source is prepared again, so onPrepared restarts playback.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (playing && !paused) {
                try {
                    if (player != null) {
                        player.softReset();
                        player.setDataSource(player.getDataSource());
                        player.prepareAsync();
                        // Same order as in play(). A failure here is only printed, and no new
                        // retry is queued unless another completion or error callback arrives.
                        player.setDisplay(surfaceHolder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hideLoading();
            }
        }
    };

    /**
     * Follows the surface life cycle so the player only has a display while a surface exists.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder,
                                   int format,
                                   int width,
                                   int height) {
            // Keeps the newest holder, because play() and retryRunnable hand surfaceHolder to the
            // player.
            surfaceHolder = holder;
            if (player != null && player.isPlaying()) {
                player.setVideoScalingMode(2);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (player != null) {
                // Runs only while a player exists. After release() a new surface gets no display.
                holder.setFormat(PixelFormat.TRANSPARENT);
                player.setDisplay(holder);
                player.setScreenOnWhilePlaying(true);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (player != null) {
                // Detaches the player from the dying surface. surfaceCreated attaches it again
                // when a new surface comes up.
                player.setDisplay(null);
            }
        }
    };

    /**
     * The order matters. The size box must be set before the first NORMAL layout, and the views
     * and player must exist before setWindowStyle touches them. The initial layout uses the
     * default box, because videoWidth is still zero, and it notifies no listener, because none is
     * set yet.
     */
    public LivePlayerView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;

        adjustSizeForDisplay(context);
        bindViews();
        initPlayer();

        setWindowStyle(WindowStyle.NORMAL);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "player_lock");
        wakeLock.setReferenceCounted(false);
    }

    /**
     * Examples: a screen height of 1280 gives 360 by 480, and 1920 keeps 480 by 640. A height of
     * 2560 gives 600 by 800. Any height of 960 or less halves the box to 240 by 320.
     */
    private void adjustSizeForDisplay(Context context) {
        defaultWidth = 480;
        defaultHeight = 640;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        if (screenHeight <= 960) {
            // The compound assignment casts the float product back to int, dropping any fraction.
            defaultWidth *= HALF_SCALE;
            defaultHeight *= HALF_SCALE;
        } else if (screenHeight <= 1280) {
            defaultWidth *= SMALL_SCALE;
            defaultHeight *= SMALL_SCALE;
        } else if (screenHeight > 1920) {
            defaultWidth *= LARGE_SCALE;
            defaultHeight *= LARGE_SCALE;
        }
    }

    /**
     * Every view listener set here points to this object's onClick. The surface events go to
     * surfaceCallback.
     */
    private void bindViews() {
        contentView = rootView.findViewById(R.id.player_content);

        surfaceView = (SurfaceView) rootView.findViewById(R.id.sv_player);
        // Puts this surface above other surface views in the window while the window's normal
        // views, such as the overlays, still draw over it.
        surfaceView.setZOrderMediaOverlay(true);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(surfaceCallback);
        layer = (RelativeLayout) rootView.findViewById(R.id.layer);
        pullLoadingBar = (ProgressBar) rootView.findViewById(R.id.pb_pull_loading);

        focusPanel = rootView.findViewById(R.id.focus_panel);
        focusPanel.setOnClickListener(this);

        statusPanel = rootView.findViewById(R.id.status_panel);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        operateButton = (Button) rootView.findViewById(R.id.btn_status_operate);
        operateButton.setOnClickListener(this);

        controlPanel = rootView.findViewById(R.id.control_panel);
        toolbar = rootView.findViewById(R.id.toolbar);
        leftButton = (ImageButton) rootView.findViewById(R.id.ibtn_left);
        leftButton.setOnClickListener(this);
        rightButton = (ImageButton) rootView.findViewById(R.id.ibtn_right);
        rightButton.setOnClickListener(this);
        forwardButton = (ImageButton) rootView.findViewById(R.id.ibtn_forward);
        forwardButton.setOnClickListener(this);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        anchorAvatar = (CircleImageView) rootView.findViewById(R.id.iv_anchor);
        anchorName = (TextView) rootView.findViewById(R.id.tv_anchor);
        timerText = (TextView) rootView.findViewById(R.id.tv_timer);
        rewardView = (ViewReward) rootView.findViewById(R.id.vr_reward);
        zoomButton = (ImageButton) rootView.findViewById(R.id.ibtn_zoom);
        zoomButton.setOnClickListener(this);
    }

    /**
     * The avatar uses the default portrait as its placeholder. The avatar and the name both open
     * the anchor's user info, but only for a logged-in user; taps by a logged-out user do nothing.
     * reset() removes both listeners again.
     */
    public void showAnchor(final String puid, String avatarUrl, String name) {
        ImageLoader2.load(context, avatarUrl, anchorAvatar,
                R.drawable.icon_user_head_portrait);
        anchorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginManager.getInstance(context).isLoggedIn()) {
                    LoginLauncher.showUserInfo(context, null, puid);
                }
            }
        });

        anchorName.setText(name);
        anchorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginManager.getInstance(context).isLoggedIn()) {
                    LoginLauncher.showUserInfo(context, null, puid);
                }
            }
        });
    }

    /**
     * On a reward tap by a logged-in user, opens a web viewer that posts category 12, puid, sid
     * and the JSON of redPaperParam, each URL-encoded as UTF-8. String.valueOf turns a null puid
     * or sid into the text null before encoding. An exception, such as an unsupported encoding, is
     * printed and no viewer opens.
     */
    public void showReward(final String puid, final RedPaperParam redPaperParam, final String sid) {
        rewardView.bind(2, null, puid, 12, redPaperParam);
        rewardView.setOnRewardListener(new ViewReward.OnRewardListener() {
            @Override
            public void onReward() {
                if (LoginManager.getInstance(context).isLoggedIn()) {
                    try {
                        Intent i = new Intent(context, WebAppCommonViewer.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setTitle(context.getString(R.string.common_reward));
                        params.setUrl(ApiUrls.getRewardUrl());
                        params.setUseClientTool(2);
                        params.setPostData(String.format("category=%d&puid=%s&sid=%s&res=%s",
                                12, URLEncoder.encode(String.valueOf(puid), "UTF-8"),
                                URLEncoder.encode(String.valueOf(sid), "UTF-8"),
                                URLEncoder.encode(String.valueOf(JsonHelper.getInstance().toJson(redPaperParam)), "UTF-8")));
                        i.putExtra("webViewerParams", params);
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Registers this object for every callback before any data source is set, so that prepare,
     * info, size and error events all reach it. The buffer cap and timeouts are set once here.
     */
    private void initPlayer() {
        player = new KSYMediaPlayer.Builder(context).build();
        player.setOnBufferingUpdateListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);

        player.setScreenOnWhilePlaying(true);
        player.setBufferTimeMax(3);
        player.setTimeout(20, 30);
    }

    /**
     * Gets the view ready for a new stream without stopping the player. It cancels a pending
     * retry, forgets the video size so the layouts use the default box, clears the anchor and
     * applies NORMAL. Clearing playing also means any later retry only hides the spinner.
     */
    public void reset(boolean landscape) {
        handler.removeCallbacks(retryRunnable);

        videoWidth = 0;
        videoHeight = 0;

        playing = false;
        paused = false;
        setWindowStyle(WindowStyle.NORMAL);

        anchorAvatar.setImageResource(R.drawable.icon_user_head_portrait);
        anchorAvatar.setOnClickListener(null);

        anchorName.setText("");
        anchorName.setOnClickListener(null);
        hideLoading();
        showCloseButton();

        // Stored after setWindowStyle, so the NORMAL layout above still reads the previous
        // stream's landscape flag when it decides whether to undo the rotation.
        this.landscape = landscape;
    }

    /**
     * Hides the status panel but leaves its button labelled and without a listener. Taps on it do
     * nothing until showStatusWithAction sets a new listener.
     */
    private void showCloseButton() {
        statusPanel.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        statusText.setText("");
        statusText.setVisibility(View.VISIBLE);
        operateButton.setText("关闭");
        operateButton.setOnClickListener(null);
        operateButton.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        pullLoadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        pullLoadingBar.setVisibility(View.GONE);
    }

    public void showStatusWithoutText() {
        showStatus(null);
    }

    /**
     * Null or empty text hides the text view. The action button is always hidden, so this is a
     * plain progress overlay.
     */
    public void showStatus(String text) {
        loadingBar.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(text)) {
            statusText.setText(text);
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
        operateButton.setVisibility(View.GONE);
        statusPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the text and button state as they are for the next showStatusWithAction or
     * showStatus.
     */
    public void hideStatus() {
        statusPanel.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * An empty okString keeps the previous button label. A null clickListener removes the button's
     * listener but leaves its visibility unchanged. A non-null one makes the button visible.
     */
    public void showStatusWithAction(boolean isLoading,
                                     String text,
                                     String okString,
                                     View.OnClickListener clickListener) {
        if (isLoading) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
        statusText.setText(text);
        if (!StringUtils.isEmpty(text)) {
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(okString)) {
            operateButton.setText(okString);
        }
        operateButton.setOnClickListener(clickListener);

        if (clickListener != null) {
            operateButton.setOnClickListener(clickListener);
            operateButton.setVisibility(View.VISIBLE);
        }
        statusPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Null or blank URLs are ignored, and playing keeps its value. Resetting drops any earlier
     * stream. prepareAsync returns at once, and playback only starts in onPrepared. playing
     * becomes true only if all four player calls succeed; after an exception it keeps its previous
     * value.
     */
    public void play(String url) {
        try {
            if (url == null || url.trim().length() == 0) {
                return;
            }
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();
            player.setDisplay(surfaceHolder);
            playing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing first keeps at most one retry pending, even when completion and error both arrive.
     * Nothing is queued while stopped or paused.
     */
    private void scheduleReconnect() {
        handler.removeCallbacks(retryRunnable);
        if (playing && !paused) {
            showLoading();
            handler.postDelayed(retryRunnable, 3000);
        }
    }

    /**
     * Does nothing unless playing. The player is kept for a later play(). A retry that is already
     * pending is not removed, but when it runs it sees playing false and only hides the spinner.
     */
    public void stop() {
        if (!playing) {
            return;
        }
        if (player != null) {
            player.stop();
        }
        playing = false;

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Clicks within 400 ms of the last accepted one are dropped. The time is updated only for
     * accepted clicks, so a steady stream of fast taps still gets one through every 400 ms.
     */
    @Override
    public void onClick(View view) {
        if (System.currentTimeMillis() - lastClickTime > 400) {
            lastClickTime = System.currentTimeMillis();

            int id = view.getId();
            if (id == R.id.ibtn_left) {
                setWindowStyle(WindowStyle.SMALL);
            } else if (id == R.id.ibtn_right) {
                listener.onLiveClosed();
            } else if (id == R.id.ibtn_forward) {
                if (LoginManager.getInstance(context).isLoggedIn()) {
                    listener.onShareFromPlayer();
                }
            } else if (id == R.id.btn_status_operate) {
                listener.onLiveClosed();
            } else if (id == R.id.ibtn_zoom) {
                toggleZoom();
            } else if (id == R.id.focus_panel) {
                // The window listener sees the style as it was before this tap changes it.
                if (windowListener != null) {
                    windowListener.onWindowClick(windowStyle);
                }

                // In SMALL a tap restores NORMAL, which also shows the controls. In the other
                // styles it toggles the controls and posts ClosePanelEvent on the default bus.
                if (windowStyle.equals(WindowStyle.SMALL)) {
                    setWindowStyle(WindowStyle.NORMAL);
                } else {
                    toggleControls();
                    EventBus.getDefault().post(new ClosePanelEvent());
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    /**
     * Also runs after every retry, so each successful reconnect restarts playback and takes the
     * wake lock again.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        Logger.d("onPrepared()");
        hideLoading();
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        // Re-applies the current style with the real size. For LARGE this posts ClosePanelEvent
        // again and waits another 200 ms. A zero size leaves the default-box layout in place.
        if (videoWidth > 0 && videoHeight > 0) {
            setWindowStyle(windowStyle);
        }
        Logger.d("Video Width : " + videoWidth + " Height : " + videoHeight);
        player.setVideoScalingMode(2);
        player.start();
        wakeLock.acquire();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Logger.d("onCompletion()");
        scheduleReconnect();
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case KSYMediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger.d("Buffering Start.");
                showLoading();
                break;
            case KSYMediaPlayer.MEDIA_INFO_BUFFERING_END:
                Logger.d("Buffering End.");
                hideLoading();
                break;
            case 40020:
                // the player asks for the stream to be reloaded
                Logger.d("reload video");
                // Shows the spinner until the 50001 info or the end of buffering hides it. The
                // reload uses the data source the player already holds.
                if (player != null) {
                    showLoading();
                    player.reload(player.getDataSource(),
                            false,
                            KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                }
                break;
            case 50001:
                // reload finished
                Logger.d("Succeed to reload video.");
                hideLoading();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Ignores changes until onPrepared has recorded a size. After that it stores the size read
     * from mp, not the arguments, and sets the scaling mode again. It does not rerun the window
     * layout, so the view boxes keep the size from the last layout.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        if (videoWidth > 0 && videoHeight > 0) {
            if (width != videoWidth || height != videoHeight) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                if (player != null) {
                    player.setVideoScalingMode(2);
                }
            }
        }
    }

    /**
     * Every error, whatever its code, is logged and then leads to scheduleReconnect. The switch
     * only picks the log text. The method always returns false.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case -1004:
                Log.e(TAG, "网络连接超时" + what + ",extra:" + extra);
                break;
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.e(TAG, "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                break;
            default:
                Log.e(TAG, "OnErrorListener, Error:" + what + ",extra:" + extra);
        }
        scheduleReconnect();
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Log.e(TAG, "onSeekComplete()");
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Acts only while playing. Clearing paused lets later errors schedule retries again, but
     * resume itself queues none.
     */
    public void resume() {
        if (player != null && playing) {
            player.start();
            paused = false;
        }
    }

    /**
     * Setting paused makes scheduleReconnect and any pending retry do nothing until resume().
     */
    public void pause() {
        if (player != null && playing) {
            player.pause();
            paused = true;
        }
    }

    /**
     * After this the player is null, so the null-checked callbacks skip it and the time getters
     * return empty text. The wake lock is freed as well.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void toggleControls() {
        if (controlPanel.getVisibility() == View.VISIBLE) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
        }
    }

    /**
     * Dismisses the reward view on every change. Any pending auto-hide is removed first, so only
     * the latest show counts, and each show arms a fresh five-second hide.
     */
    private void setControlsVisible(boolean visible) {
        rewardView.dismiss();

        handler.removeCallbacks(hideControlsRunnable);
        if (visible) {
            handler.postDelayed(hideControlsRunnable, 5000);
            controlPanel.setVisibility(View.VISIBLE);
        } else {
            controlPanel.setVisibility(View.GONE);
        }
    }

    /**
     * NORMAL goes to LARGE, and SMALL or LARGE go to NORMAL. windowStyle changes only when the
     * delayed LARGE layout runs, so a second tap within 200 ms still sees NORMAL and requests
     * LARGE again.
     */
    private void toggleZoom() {
        if (windowStyle.equals(WindowStyle.NORMAL)) {
            setWindowStyle(WindowStyle.LARGE);
        } else {
            setWindowStyle(WindowStyle.NORMAL);
        }
    }

    /**
     * LARGE first posts ClosePanelEvent and lays out 200 ms later on the handler. SMALL and NORMAL
     * are applied at once.
     */
    public void setWindowStyle(WindowStyle style) {
        if (style.equals(WindowStyle.LARGE)) {
            EventBus.getDefault().post(new ClosePanelEvent());
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            applyLargeLayout();
                        }
                    },
                    200);
        } else if (style.equals(WindowStyle.SMALL)) {
            applySmallLayout();
        } else {
            applyNormalLayout();
        }
    }

    private void applyNormalLayout() {
        windowStyle = WindowStyle.NORMAL;
        int width;
        int height;
        float scale;
        if (videoWidth > 0 && videoHeight > 0) {
            // Fits the video into the screen width by the default box height. Example: width 1080,
            // box height 640 and video 1280 by 720 give min(0.84375, 0.889) = 0.84375, so the
            // surface is 1080 by 607 and the root is full width and 607 high.
            scale = Math.min((float) screenWidth / (float) videoWidth,
                    (float) defaultHeight / (float) videoHeight);
            width = (int) (videoWidth * scale);
            height = (int) (videoHeight * scale);
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            rootView.setLayoutParams(params);
            rootView.setBackgroundColor(context.getResources().getColor(R.color.black));
            rootView.invalidate();

            ViewGroup.LayoutParams surfaceViewParams = surfaceView.getLayoutParams();
            surfaceViewParams.width = width;
            surfaceViewParams.height = height;
            surfaceView.setLayoutParams(surfaceViewParams);
            surfaceView.invalidate();

            // Fixes the buffer size only when the scaled size differs from the video's own size.
            if (videoWidth != width || videoHeight != height) {
                surfaceView.getHolder().setFixedSize(width, height);
            }
            surfaceView.requestLayout();
        } else {
            contentView.getWidth();
            // With no known video size, the surface takes the default box and the root takes its
            // height at full width.
            height = defaultHeight;

            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = defaultHeight;
            rootView.setLayoutParams(params);
            rootView.setBackgroundColor(context.getResources().getColor(R.color.black));
            rootView.invalidate();

            ViewGroup.LayoutParams surfaceViewParams = surfaceView.getLayoutParams();
            surfaceViewParams.width = defaultWidth;
            surfaceViewParams.height = defaultHeight;
            surfaceView.setLayoutParams(surfaceViewParams);
            surfaceView.invalidate();
            surfaceView.requestLayout();
        }
        // Undoes the rotation that the landscape LARGE layout applies to the picture and the
        // layer.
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
        if (listener != null) {
            // Reports contentView's width from its last layout pass, which is zero before the
            // first one, together with the height just chosen.
            listener.onPlayerWindowSizeChanged(windowStyle, contentView.getWidth(), height);
        }
    }

    private void applyLargeLayout() {
        windowStyle = WindowStyle.LARGE;

        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(params);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.black));
        rootView.invalidate();

        if (landscape) {
            float ratio;
            if (videoWidth > 0 && videoHeight > 0) {
                // Landscape swaps the axes: the video width is fitted to the screen height and the
                // video height to the screen width. Example: a 1080 by 1920 screen and a 1280 by
                // 720 video give min(1.5, 1.5) = 1.5.
                float widthRatio = (float) screenHeight / (float) videoWidth;
                float heightRatio = (float) screenWidth / (float) videoHeight;
                ratio = Math.min(widthRatio, heightRatio);
            } else {
                float widthRatio = (float) screenHeight / (float) defaultWidth;
                float heightRatio = (float) screenWidth / (float) defaultHeight;
                ratio = Math.min(widthRatio, heightRatio);
            }
            // The surface sizes are taken from videoWidth and videoHeight, or from the default
            // box while the video size is still unknown.
            float newWidth = (int) ((videoWidth > 0 && videoHeight > 0 ? videoHeight : defaultHeight) * ratio);
            // With the example above the surface becomes 1080 wide and 1920 high, and
            // setRotateDegree(270) below turns the picture to fill it.
            float newHeight = (int) ((videoWidth > 0 && videoHeight > 0 ? videoWidth : defaultWidth) * ratio);
            ViewGroup.LayoutParams surfaceViewParams = surfaceView.getLayoutParams();
            surfaceViewParams.width = (int) newWidth;
            surfaceViewParams.height = (int) newHeight;
            surfaceView.setLayoutParams(surfaceViewParams);
            surfaceView.invalidate();
            surfaceView.getHolder().setFixedSize((int) newWidth, (int) newHeight);

            if (player != null) {
                player.setRotateDegree(270);
            }

            ViewGroup.LayoutParams layerViewParams = layer.getLayoutParams();
            // The layer takes the rotated screen, less 20 px, and is rotated 90 degrees. With a
            // 1080 by 1920 screen it is 1900 by 1080, at X (1080 - 1920) / 2 = -420 and Y (1920 -
            // 1080 - 60) / 2 = 390, using integer division.
            layerViewParams.width = screenHeight - 20;
            layerViewParams.height = screenWidth;
            layer.setLayoutParams(layerViewParams);
            layer.setRotation(90f);
            layer.setX((screenWidth - screenHeight) / 2);
            layer.setY((screenHeight - screenWidth - 60) / 2);
            layer.requestLayout();
        } else {
            float ratio;
            if (videoWidth > 0 && videoHeight > 0) {
                // Portrait fit. Example: a 1080 by 1920 screen and a 1280 by 720 video give
                // min(0.84375, 2.667) = 0.84375, a 1080 by 607 surface centred in the full-screen
                // root.
                float widthRatio = (float) screenWidth / (float) videoWidth;
                float heightRatio = (float) screenHeight / (float) videoHeight;
                ratio = Math.min(widthRatio, heightRatio);
            } else {
                float widthRatio = (float) screenWidth / (float) defaultWidth;
                float heightRatio = (float) screenHeight / (float) defaultHeight;
                ratio = Math.min(widthRatio, heightRatio);
            }

            float newWidth = (int) ((videoWidth > 0 && videoHeight > 0 ? videoWidth : defaultWidth) * ratio);
            float newHeight = (int) ((videoWidth > 0 && videoHeight > 0 ? videoHeight : defaultHeight) * ratio);
            ViewGroup.LayoutParams surfaceViewParams = surfaceView.getLayoutParams();
            surfaceViewParams.width = (int) newWidth;
            surfaceViewParams.height = (int) newHeight;
            surfaceView.setLayoutParams(surfaceViewParams);
            surfaceView.invalidate();
            surfaceView.getHolder().setFixedSize((int) newWidth, (int) newHeight);

            if (landscape) {
                if (player != null) {
                    player.setRotateDegree(0);
                }
                ViewGroup.LayoutParams layerParams = layer.getLayoutParams();
                layerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layer.setLayoutParams(layerParams);
                layer.setRotation(0f);
                layer.setX(0);
                layer.setY(0);
                layer.requestLayout();
            }
        }

        zoomButton.setImageResource(R.drawable.ic_live_zoom_small);

        setControlsVisible(true);
        if (listener != null) {
            // The root's size comes from its last layout pass, not from the MATCH_PARENT just
            // requested.
            listener.onPlayerWindowSizeChanged(windowStyle, rootView.getWidth(), rootView.getHeight());
        }
    }

    private void applySmallLayout() {
        windowStyle = WindowStyle.SMALL;
        int width;
        int height;

        float scale;
        if (videoWidth > 0 && videoHeight > 0) {
            // Landscape fits the video height to halfHeight and portrait fits the width to
            // smallWidth. Example: a 1280 by 720 video gives 360 by 202 in portrait, from 0.28125,
            // and 568 by 320 in landscape, from 0.444.
            if (landscape) {
                scale = (float) halfHeight / (float) videoHeight;
            } else {
                scale = (float) smallWidth / (float) videoWidth;
            }
            width = (int) (videoWidth * scale);
            height = (int) (videoHeight * scale);

            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = width;
            params.height = height;
            rootView.setLayoutParams(params);
            // A transparent root means only the small picture shows over what lies beneath.
            rootView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            rootView.invalidate();

            ViewGroup.LayoutParams surfaceViewParams = surfaceView.getLayoutParams();
            surfaceViewParams.width = width;
            surfaceViewParams.height = height;
            surfaceView.setLayoutParams(surfaceViewParams);
            surfaceView.invalidate();
            surfaceView.getHolder().setFixedSize(width, height);
        } else {
            // Without a known video size, the class-load constants give a 360 by 480 window.
            width = smallWidth;
            height = smallHeight;
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = width;
            params.height = height;
            rootView.setLayoutParams(params);
            rootView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            rootView.invalidate();

            ViewGroup.LayoutParams surfaceViewParams = surfaceView.getLayoutParams();
            surfaceViewParams.width = smallWidth;
            surfaceViewParams.height = smallHeight;
            surfaceView.setLayoutParams(surfaceViewParams);
            surfaceView.invalidate();
            surfaceView.getHolder().setFixedSize(smallWidth, smallHeight);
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

        // Controls stay hidden in the small window. The listener gets the exact small size applied
        // here.
        setControlsVisible(false);
        if (listener != null) {
            listener.onPlayerWindowSizeChanged(windowStyle, width, height);
        }
    }

    /**
     * Posted by setControlsVisible(true) to hide the controls after five seconds.
     * setControlsVisible removes it before every change.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlPanel.setVisibility(View.GONE);
        }
    };

    /**
     * onClick calls this listener for the right, forward and status buttons without a null check,
     * so it must be set before those can be tapped.
     */
    public void setListener(LivePlayerListener listener) {
        this.listener = listener;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Empty once the player is released. Otherwise it is the player position formatted by
     * TimeUtils.
     */
    public String getCurrentTimeText() {
        return player == null ? "" : TimeUtils.formatTime(player.getCurrentPosition());
    }

    /** The position played, in whole seconds as the chat's barrage delay; empty once released. */
    public String getTitle() {
        return player == null ? "" : TimeUtils.formatPosition(player.getCurrentPosition());
    }

    /**
     * This setter and the ones below pass a View visibility constant straight to one control, with
     * no effect on the window layout.
     */
    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setAvatarVisibility(int visibility) {
        anchorAvatar.setVisibility(visibility);
    }

    public void setAnchorNameVisibility(int visibility) {
        anchorName.setVisibility(visibility);
    }

    public void setForwardButtonVisibility(int visibility) {
        forwardButton.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setTimerVisibility(int visibility) {
        timerText.setVisibility(visibility);
    }

    public void setRewardVisibility(int visibility) {
        rewardView.setVisibility(visibility);
    }

    public void setZoomButtonVisibility(int visibility) {
        zoomButton.setVisibility(visibility);
    }

    /**
     * Receives the window style when the video area is tapped, before the tap changes it.
     */
    public void setWindowListener(LiveController.WindowClickListener windowListener) {
        this.windowListener = windowListener;
    }
}
