/*
 * Keeps one process-wide overlay window for a video meeting placed through the RKCloudMeeting SDK,
 * and moves the SDK's remote video view between a container in the activity and that overlay.
 * dialMeeting starts a call with stateCallback. When the callback reports state 3 on a video call,
 * the remote renderer is fetched and placed in the container. showFloatWindow adds a draggable
 * overlay whose tap rejoins the stored meeting, setMinimized switches where the video is shown,
 * and hangup or dismissFloatWindow tear it down. The meeting number is static, so the overlay's
 * tap handler and callers without the instance read the same value.
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.fanzhou.util.StringUtils;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;

public class MeetingFloatWindow {
    private static final String TAG = MeetingFloatWindow.class.getSimpleName();

    /**
     * Created lazily by getInstance with the first Context passed in; later calls reuse it and
     * ignore their argument.
     */
    private static MeetingFloatWindow instance = null;

    private MeetingListener listener;

    private WindowManager windowManager;
    private Context appContext;

    private RelativeLayout container;
    private RelativeLayout floatView;
    private SurfaceView remoteView;
    private WindowManager.LayoutParams floatParams;
    /**
     * The overlay size is worked out once in the constructor from the screen width; marginX and
     * marginY are the starting offsets from the top-right corner.
     */
    private int floatWidth;
    private int floatHeight;
    private int marginX;
    private int marginY;

    private static String meetingNumber;
    /**
     * Compared against the SDK's video meeting type in stateCallback; remote video is shown only
     * when the two match.
     */
    private int callType = 2;
    private boolean minimized;
    /**
     * lastRaw* hold the previous touch point for drag deltas, and downRaw* hold the ACTION_DOWN
     * point so a drag can be told from a tap.
     */
    private int lastRawX = 0;
    private int lastRawY = 0;
    private int downRawX = 0;
    private int downRawY = 0;

    private boolean cameraEnabled = true;
    private boolean micMuted = false;
    private boolean frontCameraPreferred = false;
    private boolean speakerOn = false;

    /**
     * Set on call state 1: 1 with two or more cameras, 0 with one, -1 with none.
     */
    private int cameraId = -1;

    /**
     * Together with dialIntervalMs, a dial within 60 000 ms of the last accepted one is dropped;
     * hangup resets this to 0.
     */
    private long lastDialTime = 0;
    private long dialIntervalMs = 60 * 1000;

    /**
     * Not synchronized; the static instance keeps the first caller's Context.
     */
    public static MeetingFloatWindow getInstance(Context context) {
        if (instance == null) {
            instance = new MeetingFloatWindow(context);
        }
        return instance;
    }

    private MeetingFloatWindow(Context context) {
        this.appContext = context;
        this.windowManager = (WindowManager) this.appContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Example: a 1080-pixel-wide screen gives 1080 * 0.8 / 3 = 288 wide and 288 * 4 / 3 = 384
        // tall, a 3:4 portrait box.
        int width = (int) (dm.widthPixels * 0.8 / 3);
        int height =  width * 4 / 3;
        floatWidth = width;
        floatHeight = height;
        marginX = 10;
        marginY = 30;
    }

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }

    public void setMeetingNumber(String num) {
        meetingNumber = num;
    }

    public static String getMeetingNumber() {
        return meetingNumber;
    }

    /**
     * Only logs when the SDK manager is missing or the last accepted dial was less than
     * dialIntervalMs ago. The timestamp is stored before dial is called, so a second tap during
     * the dial is dropped too.
     */
    public void dialMeeting(String meetingNum) {
        if (RKCloudMeeting.rkCloudMeetingManager == null) {
            Log.e(TAG, "视频会议SDK初始化失败");
        } else if (System.currentTimeMillis() - lastDialTime < dialIntervalMs) {
            Log.e(TAG, "重复点击");
        } else {
            lastDialTime = System.currentTimeMillis();
            // Keeps the screen on while a float view exists; dismissFloatWindow turns this off
            // again.
            if (floatView != null) {
                floatView.setKeepScreenOn(true);
            }
            RKCloudMeeting.rkCloudMeetingManager.dial(meetingNum,
                    RKCloudMeetingType.MEETING_TYPE_VIDEO, RKCloudVMRslType.VIDEO_MEETING_RSL_720, stateCallback);

        }
    }

    /**
     * Only onCallStateCallback acts. State 1 resets the media flags and picks a camera, and state
     * 3 on a video call shows the remote view; state 4 and any other state change nothing.
     */
    private RKCloudMeetingStateCallBack stateCallback = new RKCloudMeetingStateCallBack() {
        @Override
        public void onCallStateCallback(int callState, int stateReason) {
            RKCloudLog.d(TAG, "call state =" + callState + " stateReason =" + stateReason);
            switch (callState) {
                case 1:
                    updateCallState("", true);
                    break;
                case 3:
                case 4:
                    if (callType == RKCloudMeetingType.MEETING_TYPE_VIDEO.getMeetingType() &&
                            callState == 3) {
                        // Cached in remoteView so setMinimized can later move the same view
                        // between the container and the float window.
                        remoteView = RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer();
                        showRemoteVideo();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConfStateSYNCallBack() {

        }

        @Override
        public void onConfStateChangeCallBack() {

        }

        @Override
        public void onConfMemberStateChangeCallBack(String s, int i) {

        }
    };

    /**
     * Hangs up first, then clears the container. Clearing the shared meeting number stops a tap on
     * the float window from rejoining, and clearing lastDialTime lets the next meeting dial at
     * once. Expects setContainer to have been called.
     */
    public void hangup() {
        RKCloudMeeting.rkCloudMeetingManager.hangup();
        container.removeAllViews();
        meetingNumber = "";
        lastDialTime = 0;
        dismissFloatWindow();
    }

    /**
     * Clears the camera, mic and speaker flags for the new call, and reason is not read. When
     * cameraStateChange is true, cameraId is picked again.
     */
    private void updateCallState(String reason, boolean cameraStateChange) {
        cameraEnabled = false;
        micMuted = false;
        speakerOn = false;
        if (cameraStateChange) {
            if (hasCamera()) {
                cameraId = hasMultipleCameras() ? 1 : 0;
            } else {
                cameraId = -1;
            }
        }
    }

    /**
     * floatParams is null whenever no float window is showing, so the window manager is asked to
     * relayout only an attached view.
     */
    public synchronized void setMinimized(boolean minimized) {
        this.minimized = minimized;
        refreshLayout();
        if (floatParams != null) {
            windowManager.updateViewLayout(floatView, floatParams);
        }
    }

    /**
     * Sizes the video as a square whose side is the shorter screen edge. Example: 1080x1920 gives
     * rate 0.5625, so height becomes 1080 and the view is 1080x1080; 1920x1080 trims the width
     * instead; a square screen keeps both sides.
     */
    private void showRemoteVideo() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float rate = (float) (1.0 * width / height);
        if (rate > 1) {
            width = (int) (1.0 * height);
        } else if (rate < 1) {
            height = (int) (1.0 * width);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (container != null && remoteView != null) {
            container.removeAllViews();
            // A view can have only one parent, so it is pulled out of wherever it sits before
            // being added here; setZOrderMediaOverlay keeps the SurfaceView drawn above other
            // surfaces in the window.
            detachFromParent(remoteView);
            remoteView.setZOrderMediaOverlay(true);
            container.addView(remoteView, params);
        }
    }

    /**
     * Builds the window only when none exists, so repeated calls do nothing until
     * dismissFloatWindow. TYPE_PHONE needs the overlay permission. The two flags send touches
     * outside the box to the windows behind it and keep key focus away from the overlay.
     */
    public void showFloatWindow(final Context context) {
        if (floatView == null) {
            floatParams = new WindowManager.LayoutParams();
            floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            floatParams.format = PixelFormat.RGBA_8888;
            floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // With RIGHT gravity, x is the distance from the right edge, which is why the drag
            // handler subtracts the horizontal offset.
            floatParams.gravity = Gravity.TOP | Gravity.RIGHT;
            floatParams.x = marginX;
            floatParams.y = marginY;
            floatParams.width = floatWidth;
            floatParams.height = floatHeight;
            floatView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_meeting_float, null);
            windowManager.addView(floatView, floatParams);

            floatView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean threshold = false;
                    if (floatParams != null) {
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            lastRawX = (int) event.getRawX();
                            lastRawY = (int) event.getRawY();
                            downRawX = (int) event.getRawX();
                            downRawY = (int) event.getRawY();
                        }  else if (MotionEvent.ACTION_UP == action) {
                            int orgX = (int) event.getRawX()  - downRawX;
                            int orgY = (int) event.getRawY()  - downRawY;
                            // A drag is a move of more than 5 pixels on either axis between DOWN
                            // and UP. Returning true then consumes the UP, so the click listener
                            // does not fire and a drag does not rejoin the meeting.
                            if (Math.abs(orgX) > 5 || Math.abs(orgY) > 5) { // 说明是拖动
                                threshold = true;
                            }
                        } else if (MotionEvent.ACTION_MOVE == action) {
                            int offsetX = (int) event.getRawX()  - lastRawX;
                            int offsetY = (int) event.getRawY()  - lastRawY;

                            // Example: a finger moving 20 px right and 10 px down lowers x by 20,
                            // which shifts the window right, and raises y by 10. lastRaw is then
                            // updated so the next MOVE uses only the new delta.
                            floatParams.x = floatParams.x - offsetX;
                            floatParams.y = floatParams.y + offsetY;
                            windowManager.updateViewLayout(floatView, floatParams);

                            lastRawX = (int) event.getRawX();
                            lastRawY = (int) event.getRawY();
                        }
                    }
                    return threshold;
                }
            });

            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank number, as hangup leaves it, makes a tap do nothing.
                    if (!StringUtils.isEmpty(meetingNumber)) {
                        MeetingUtils.joinByRoomId(context, meetingNumber);
                    }
                }
            });
        }
    }

    /**
     * Can be called when no window is showing. Clearing floatParams as well stops setMinimized
     * from relayouting a removed view.
     */
    public void dismissFloatWindow() {
        if (floatView != null) {
            floatView.setKeepScreenOn(false);
            windowManager.removeView(floatView);
            floatView = null;
        }
        floatParams = null;
        lastRawX = 0;
        lastRawY = 0;
        downRawX = 0;
        downRawY = 0;
    }

    /**
     * Empties the float window first. When minimized, the float window is hidden and the video
     * moves into the container; otherwise the video goes back into the float window, which is made
     * visible again. Nothing moves until remoteView is set.
     */
    private void refreshLayout() {
        if (floatView != null) {
            floatView.removeAllViews();
            floatView.setVisibility(minimized ? View.GONE : View.VISIBLE);
        }
        if (minimized) {
            showRemoteVideo();
        } else {
            if (remoteView != null && floatView != null) {
                detachFromParent(remoteView);
                floatView.setVisibility(View.VISIBLE);
                remoteView.setZOrderMediaOverlay(true);
                floatView.addView(remoteView);
            }
        }
    }

    /**
     * 视图从父容器里面剥离出来
     * @param view
     */
    private synchronized void detachFromParent(View view) {
        // Clears every child of the parent, not only the given view, so any other children of that
        // parent are removed too.
        if (null != view) {
            ViewParent vParent = view.getParent();
            if (null != vParent && vParent instanceof ViewGroup) {
                ((ViewGroup)vParent).removeAllViews();
            }
        }
    }

    public boolean hasCamera() {
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public boolean hasMultipleCameras() {
        // Camera.getNumberOfCameras is asked only when the package manager reports a camera
        // feature.
        return hasCamera() ? (Camera.getNumberOfCameras() > 1) : false;
    }

}
