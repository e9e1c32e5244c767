/*
 * Drives the host's side of a live through a KSYStreamer bound to the window's TextureView. It
 * keeps two flags the controller reads: ready, set when the camera finishes opening and cleared
 * when it closes, and pushing, set from startPush and cleared by stop or error. A push runs in
 * order: prepare, wait for resumePush, startPush with the live's push address, then showPushing.
 * The open-stream event records the push start time, which feeds both the on-screen timer and
 * getTitle. Style changes resize the root view and report the new size to the listener, and one
 * onClick routes every control.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.redpaper.ViewReward;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.fanzhou.common.JsonHelper;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.kit.StreamerConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The host's side of a live: the camera preview in the streamer window, pushing it to the live's
 * push address, and the window's controls. The controller decides when to push; the streamer
 * tells it through its ControlCallback when the camera is ready, when the push state changes and
 * what the user tapped.
 */
public class LiveStreamer implements View.OnClickListener {

    /**
     * The two states sent to the controller through onPushStatusChanged; STOP carries a message
     * only when an error caused it.
     */
    public enum PushStatus {
        PUSHING,
        STOP
    }

    private final Context context;
    private final View rootView;
    private final KSYStreamer streamer;
    /**
     * Made without a Looper argument, this handler runs on the thread that builds the streamer,
     * which therefore must have a looper; the timer updates the views on it.
     */
    private final Handler handler = new Handler();

    private View statusPanel;
    private ProgressBar statusProgress;
    private TextView statusText;
    private Button statusButton;
    private View controlPanel;
    private ImageButton leftButton;
    private TextView titleText;
    private ImageButton forwardButton;
    private ImageButton rightButton;
    private TextView anchorText;
    private TextView timerText;
    private ViewReward rewardView;
    private TextView viewerCountText;
    private ImageButton switchCameraButton;
    private ImageButton zoomButton;

    private ControlCallback listener;
    private LiveController.WindowClickListener windowClickListener;
    private WindowStyle windowStyle = WindowStyle.NORMAL;
    private boolean ready;
    private boolean pushing;
    /**
     * Kept so setWindowStyle leaves the control panel hidden while the keyboard is up.
     */
    private boolean softKeyboardShowing;
    /**
     * Wall-clock milliseconds at which the stream opened; 0 until the first open event.
     */
    private long pushStartTime;

    /**
     * Reschedules itself every second until removed; each place that starts it removes it first,
     * so only one copy runs.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerText.setText(TimeUtils.formatTime(getPushDuration()));
            handler.postDelayed(this, 1000);
        }
    };

    public LiveStreamer(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        // Each streamer owns one KSYStreamer from here until release.
        streamer = new KSYStreamer(context);
        streamer.setDisplayPreview((TextureView) rootView.findViewById(R.id.streamer_preview));
        streamer.setOnInfoListener(new KSYStreamer.OnInfoListener() {
            @Override
            public void onInfo(int what, int msg1, int msg2) {
                // The camera has opened: pushing may start, so the controller is told through
                // resumePush.
                if (what == StreamerConstants.KSY_STREAMER_CAMERA_INIT_DONE) {
                    ready = true;
                    if (listener != null) {
                        listener.resumePush();
                    }
                } else if (what == StreamerConstants.KSY_STREAMER_OPEN_STREAM_SUCCESS && pushing) {
                    pushStartTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onPushStatusChanged(PushStatus.PUSHING, null);
                    }
                }
            }
        });
        streamer.setOnErrorListener(new KSYStreamer.OnErrorListener() {
            @Override
            public void onError(int what, int msg1, int msg2) {
                // Any error ends the push: the flag and the timer stop and the controller gets
                // STOP with a message; ready and the preview are left as they are.
                pushing = false;
                handler.removeCallbacks(timerRunnable);
                if (listener != null) {
                    listener.onPushStatusChanged(PushStatus.STOP, context.getString(R.string.live_push_failed));
                }
            }
        });
        // bindViews must come first, because setWindowStyle uses the control panel and zoom
        // button; the listener is still null here, so no size is reported.
        bindViews();
        setWindowStyle(WindowStyle.NORMAL);
    }

    private void bindViews() {
        statusPanel = rootView.findViewById(R.id.streamer_status_panel);
        statusProgress = (ProgressBar) rootView.findViewById(R.id.streamer_pb_status);
        statusText = (TextView) rootView.findViewById(R.id.streamer_tv_status);
        statusButton = (Button) rootView.findViewById(R.id.streamer_btn_status);
        controlPanel = rootView.findViewById(R.id.streamer_control_panel);
        leftButton = (ImageButton) rootView.findViewById(R.id.streamer_ibtn_left);
        titleText = (TextView) rootView.findViewById(R.id.streamer_tv_title);
        forwardButton = (ImageButton) rootView.findViewById(R.id.streamer_ibtn_forward);
        rightButton = (ImageButton) rootView.findViewById(R.id.streamer_ibtn_right);
        anchorText = (TextView) rootView.findViewById(R.id.streamer_tv_anchor);
        timerText = (TextView) rootView.findViewById(R.id.streamer_tv_timer);
        rewardView = (ViewReward) rootView.findViewById(R.id.streamer_vr_reward);
        viewerCountText = (TextView) rootView.findViewById(R.id.streamer_tv_viewers);
        switchCameraButton = (ImageButton) rootView.findViewById(R.id.streamer_ibtn_camera);
        zoomButton = (ImageButton) rootView.findViewById(R.id.streamer_ibtn_zoom);
        // One listener serves the five buttons and the focus panel, and onClick tells them apart
        // by id.
        for (View view : new View[]{leftButton, forwardButton, rightButton, switchCameraButton, zoomButton,
                rootView.findViewById(R.id.streamer_focus_panel)}) {
            view.setOnClickListener(this);
        }
        UserInfo user = LoginManager.getInstance(context).getUserInfo();
        // With no logged-in user the host's name is left empty.
        anchorText.setText(user == null ? "" : user.getRealName());
    }

    public void setListener(ControlCallback listener) {
        this.listener = listener;
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /** Back to a window that neither previews nor pushes, in the normal style. */
    public void reset() {
        handler.removeCallbacks(timerRunnable);
        pushing = false;
        // The timer text shows a zero duration again.
        timerText.setText(TimeUtils.formatTime(0));
        statusPanel.setVisibility(View.GONE);
        // Also reports the normal size to the listener if one is set.
        setWindowStyle(WindowStyle.NORMAL);
    }

    /** The camera to use: 0 the front one, 1 the back one. */
    public void setCameraStatus(int status) {
        // Any value other than 1 picks the front camera.
        streamer.setCameraFacing(status == 1 ? KSYStreamer.CAMERA_FACING_BACK : KSYStreamer.CAMERA_FACING_FRONT);
    }

    public void showPreparing() {
        // Spinner and text, with no close button and no tap handler.
        showStatus(true, true, false, context.getString(R.string.live_preparing), false, null);
    }

    /** Opens the camera; the listener's resumePush follows once it is ready. */
    public void prepare() {
        streamer.startCameraPreview();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void startPush(String url) {
        streamer.setUrl(url);
        // startStream's answer becomes the flag; when it is false the later open event is ignored,
        // so no PUSHING is reported.
        pushing = streamer.startStream();
    }

    /** The push stops, the camera stays open. */
    public void interruptPush() {
        // The camera stays open, so ready keeps its value and startPush can run again at once.
        streamer.stopStream();
        pushing = false;
        handler.removeCallbacks(timerRunnable);
    }

    /** The push stops and the camera closes. */
    public void stopPush() {
        interruptPush();
        streamer.stopCameraPreview();
        // After this, pushing waits for another prepare and resumePush.
        ready = false;
    }

    /**
     * Shows the status panel: a spinner when loading, the text, and a close button when showButton;
     * with tapToClose a tap on the panel does what the button does.
     */
    public void showStatus(boolean showPanel, boolean loading, boolean showButton, String text,
                           boolean tapToClose, View.OnClickListener clickListener) {
        statusProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        statusText.setText(text);
        // A null text hides the text view; a null click listener leaves the button and panel with
        // nothing to do.
        statusText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        statusButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
        statusButton.setOnClickListener(clickListener);
        // Without tapToClose, any earlier panel click listener is cleared.
        statusPanel.setOnClickListener(tapToClose ? clickListener : null);
        statusPanel.setVisibility(showPanel ? View.VISIBLE : View.GONE);
    }

    public void showPushing() {
        statusPanel.setVisibility(View.GONE);
        // Removing before posting keeps a second call from starting a second timer; the first tick
        // runs at once.
        handler.removeCallbacks(timerRunnable);
        handler.post(timerRunnable);
    }

    /** The host's reward button opens the reward page for the live, as a viewer's does. */
    public void showReward(final String puid, final RedPaperParam redPaperParam) {
        // The same 12 is sent below as the category in the reward page's post data.
        rewardView.bind(1, null, puid, 12, redPaperParam);
        rewardView.setOnRewardListener(new ViewReward.OnRewardListener() {
            @Override
            public void onReward() {
                Intent intent = new Intent(context, WebAppCommonViewer.class);
                WebViewerParams params = new WebViewerParams();
                params.setTitle(context.getString(R.string.common_reward));
                params.setUrl(ApiUrls.getRewardUrl());
                params.setUseClientTool(2);
                // Each value is form-encoded, the reward parameters after being written to JSON,
                // so a puid of "a b" goes as "a+b".
                params.setPostData(String.format("category=%d&puid=%s&sid=%s&res=%s", 12, formEncode(puid),
                        formEncode(redPaperParam.getSid()), formEncode(JsonHelper.getInstance().toJson(redPaperParam))));
                intent.putExtra("webViewerParams", params);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Null passes through as null, and String.format then writes it as the text null.
     */
    private static String formEncode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this cannot happen; wrapping it keeps the checked
            // exception out of callers.
            throw new IllegalStateException(e);
        }
    }

    public void resume() {
        streamer.onResume();
        // The preview restarts here, and the camera-ready event follows.
        streamer.startCameraPreview();
    }

    /** In the background the camera is given up, and with it the push. */
    public void pause() {
        streamer.onPause();
        // stopPush clears ready, so after resume the controller must wait for resumePush before
        // pushing again.
        stopPush();
    }

    public void release() {
        // The timer is removed so it does not touch the views after the KSYStreamer is released.
        handler.removeCallbacks(timerRunnable);
        streamer.release();
    }

    public void setSoftKeyboardShowing(boolean softKeyboardShowing) {
        this.softKeyboardShowing = softKeyboardShowing;
        controlPanel.setVisibility(softKeyboardShowing ? View.GONE : View.VISIBLE);
    }

    private long getPushDuration() {
        // Zero before the first open event and whenever not pushing; otherwise the time since the
        // open, for example 65000 ms after 65 seconds.
        return pushing && pushStartTime > 0 ? System.currentTimeMillis() - pushStartTime : 0;
    }

    /** How long the live has been pushed, as the chat stamps its messages. */
    public String getTitle() {
        // The same duration as the timer, formatted as a position.
        return TimeUtils.formatPosition(getPushDuration());
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public WindowStyle getWindowStyle() {
        return windowStyle;
    }

    /** NORMAL spans the width, LARGE fills the screen, SMALL floats at a quarter of it. */
    public void setWindowStyle(WindowStyle style) {
        windowStyle = style;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (style == WindowStyle.LARGE) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (style == WindowStyle.SMALL) {
            // On a 1080 by 1920 screen, SMALL is 360 by 480.
            params.width = metrics.widthPixels / 3;
            params.height = metrics.heightPixels / 4;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // NORMAL keeps 4:3 to the screen width: 1080 wide gives a height of 810.
            params.height = metrics.widthPixels * 3 / 4;
        }
        rootView.setLayoutParams(params);
        // The controls are hidden in SMALL, or while the keyboard shows.
        controlPanel.setVisibility(style == WindowStyle.SMALL || softKeyboardShowing ? View.GONE : View.VISIBLE);
        // The icon shows what the next tap does: shrink while LARGE, else enlarge.
        zoomButton.setImageResource(style == WindowStyle.LARGE ? R.drawable.ic_live_zoom_small : R.drawable.ic_live_zoom_large);
        if (listener != null) {
            // For LARGE, both sizes reported are MATCH_PARENT (-1), not pixels.
            listener.onWindowSizeChanged(style, params.width, params.height);
        }
    }

    public void setWindowClickListener(LiveController.WindowClickListener windowClickListener) {
        this.windowClickListener = windowClickListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.streamer_ibtn_left) {
            // The left button shrinks the window to SMALL.
            setWindowStyle(WindowStyle.SMALL);
        } else if (id == R.id.streamer_ibtn_right) {
            if (listener != null) {
                listener.onBack();
            }
        } else if (id == R.id.streamer_ibtn_forward) {
            if (listener != null) {
                listener.onShareClick();
            }
        } else if (id == R.id.streamer_ibtn_camera) {
            streamer.switchCamera();
            if (listener != null) {
                // Reported as 1 for back and 0 for front, the same values setCameraStatus takes.
                listener.saveCameraStatus(streamer.getCameraFacing() == KSYStreamer.CAMERA_FACING_BACK ? 1 : 0);
            }
        } else if (id == R.id.streamer_ibtn_zoom) {
            // Zoom toggles between LARGE and NORMAL; from SMALL it goes to LARGE.
            setWindowStyle(windowStyle == WindowStyle.LARGE ? WindowStyle.NORMAL : WindowStyle.LARGE);
        } else if (id == R.id.streamer_focus_panel) {
            if (windowClickListener != null) {
                // The listener gets the style from before the click, so it can tell a tap on the
                // small window.
                windowClickListener.onWindowClick(windowStyle);
            }
            if (windowStyle == WindowStyle.SMALL) {
                // A tap on the small window grows it back to NORMAL.
                setWindowStyle(WindowStyle.NORMAL);
            }
        }
    }

    /**
     * These setters pass a View visibility constant straight to one control; setWindowStyle and
     * setSoftKeyboardShowing change only the control panel, not these.
     */
    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setTitleVisibility(int visibility) {
        titleText.setVisibility(visibility);
    }

    public void setForwardButtonVisibility(int visibility) {
        forwardButton.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setAnchorVisibility(int visibility) {
        anchorText.setVisibility(visibility);
    }

    public void setTimerVisibility(int visibility) {
        timerText.setVisibility(visibility);
    }

    public void setRewardVisibility(int visibility) {
        rewardView.setVisibility(visibility);
    }

    public void setViewerCountVisibility(int visibility) {
        viewerCountText.setVisibility(visibility);
    }

    public void setSwitchCameraVisibility(int visibility) {
        switchCameraButton.setVisibility(visibility);
    }

    public void setZoomButtonVisibility(int visibility) {
        zoomButton.setVisibility(visibility);
    }
}
