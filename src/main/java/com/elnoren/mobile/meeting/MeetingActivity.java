/*
 * Runs one video meeting screen: onCreate reads room ID, user ID, password and invite code from
 * the intent and starts MeetingSdk initialization, and when messageHandler gets a successful
 * MSG_INIT_DONE it dials the room through the shared MeetingFloatWindow. messageHandler is
 * registered in onResume, so the init result reaches this screen only if that has happened by the
 * time it is delivered. Each control button flips one boolean flag that drives both the SDK or
 * AudioManager call and its icon. Back and the minimize icon hand the call to the float window
 * when overlay permission allows, instead of hanging up.
 */
package com.elnoren.mobile.meeting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKMeetingCameraDevice;

public class MeetingActivity extends Activity implements View.OnClickListener {

    /**
     * Stored statically in onCreate; holding the application context rather than the activity
     * keeps this static field from pinning the screen.
     */
    public static Context appContext;

    private int meetingType = 0;    //会议类型
    /**
     * These flags record the last state sent out; all start false, so the first tap mutes,
     * switches to the rear camera or turns the speaker on.
     */
    private boolean videoMuted = false;
    private boolean audioMuted = false;
    private boolean rearCamera = false;
    private boolean handsFree = false;

    private TextView inviteCodeView;

    private RelativeLayout remoteVideoLayout;
    private View audioSwitch, handsFreeSwitch, cameraSwitch, cameraChangeSwitch, dropSwitch;
    private ImageView audioStateIcon, handsFreeIcon, cameraStateIcon, cameraChangeIcon, minimizeIcon;

    private ProgressDialog progressDialog;

    public static final int REQUEST_CODE = 201;

    private String roomId = "";
    private String uid = "";
    private String inviteCode = "";
    private String password = "";

    private MeetingSdk meetingSdk;
    /**
     * Obtained as a singleton, so it outlives this activity; hangUp and the float window both go
     * through it.
     */
    private MeetingFloatWindow meetingController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        // Keeps the display awake for the whole meeting while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appContext = getApplicationContext();
        initViews();

        // Extra keys must match those MeetingUtils.startMeeting writes; a missing extra yields
        // null here.
        roomId = getIntent().getStringExtra("meetingRoomId");
        uid = getIntent().getStringExtra("meetingUid");
        password = getIntent().getStringExtra("meetingPwd");
        inviteCode = getIntent().getStringExtra("mInviteCode");

        meetingSdk = MeetingSdk.getInstance();
        meetingController = MeetingFloatWindow.getInstance(this);
        meetingController.setContainer(remoteVideoLayout);
        meetingController.setMeetingNumber(roomId);

        meetingType = RKCloudMeetingType.MEETING_TYPE_VIDEO.getMeetingType();
        // TextUtils.isEmpty treats null as empty, so the code row is hidden when no invite code
        // was passed.
        if (!TextUtils.isEmpty(inviteCode)) {
            inviteCodeView.setVisibility(View.VISIBLE);
            inviteCodeView.setText(inviteCode);
        } else {
            inviteCodeView.setVisibility(View.GONE);
        }

        // Only starts SDK init; the room is dialed later from messageHandler once init succeeds.
        joinMeeting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MeetingSdk keeps a single handler, so this replaces whatever was registered before.
        meetingSdk.setCallbackHandler(messageHandler);
        meetingController.setMinimized(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        meetingController.setMinimized(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    /**
     * Only uid and password are refreshed, with password copied from uid when uid is set, matching
     * how MeetingUtils passes the uid as password; the room, invite code and running meeting are
     * left as they were.
     */
    private void parseIntent(Intent intent) {
        uid = intent.getStringExtra("meetingUid");
        if (!TextUtils.isEmpty(uid)) {
            password = uid;
        }
    }

    private void joinMeeting() {
        // Init proceeds when either value is present; only both being empty stops it with a toast.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(password)) {
            Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_LONG).show();
        } else {
            // Reuses an open dialog so repeated calls don't stack them; messageHandler dismisses
            // and clears it when init reports back.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", "");
            }
            meetingSdk.init(getApplicationContext(), uid, password);
        }
    }

    /**
     * Must run before the view fields are used; onCreate calls it ahead of reading the intent.
     */
    public void initViews() {
        remoteVideoLayout = (RelativeLayout) findViewById(R.id.remote_video_layout);
        audioStateIcon = (ImageView) findViewById(R.id.iv_meeting_audio_state);
        handsFreeIcon = (ImageView) findViewById(R.id.iv_meeting_hands_fraa_state);
        cameraStateIcon = (ImageView) findViewById(R.id.iv_meeting_camera_state);
        cameraChangeIcon = (ImageView) findViewById(R.id.iv_meeting_camera_change);
        minimizeIcon = (ImageView) findViewById(R.id.iv_meeeting_min_size);

        audioSwitch = findViewById(R.id.switch_audio_state);
        handsFreeSwitch = findViewById(R.id.switch_hands_free_state);
        cameraSwitch = findViewById(R.id.switch_camera_state);
        cameraChangeSwitch = findViewById(R.id.switch_camera_change);
        dropSwitch = findViewById(R.id.switch_meeting_drop);

        inviteCodeView = (TextView)findViewById(R.id.tv_meeting_invite_code);

        audioSwitch.setOnClickListener(this);
        handsFreeSwitch.setOnClickListener(this);
        cameraSwitch.setOnClickListener(this);
        cameraChangeSwitch.setOnClickListener(this);
        dropSwitch.setOnClickListener(this);
        minimizeIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The minimize icon shares onBackPressed, so both paths go through the same float-window
        // permission check.
        switch (view.getId()) {
            case R.id.switch_audio_state: // 麦克风静音切换
                toggleAudio();
                break;
            case R.id.switch_hands_free_state: // 听筒和扬声器切换
                toggleHandsFree();
                break;
            case R.id.switch_camera_state: // 关闭视频
                toggleVideo();
                break;
            case R.id.switch_camera_change: // 切换摄像头
                toggleCamera();
                break;
            case R.id.switch_meeting_drop: // 关闭/退出会议
                hangUp();
                break;
            case R.id.iv_meeeting_min_size: // 最小化
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Built on the main thread's looper when the activity is constructed; arg1 of MSG_INIT_DONE is
     * 0 on success or the SDK failure code, and a failure closes the screen.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MeetingSdk.MSG_INIT_DONE:
                    // Dismissed on both outcomes, and nulled so joinMeeting can show a new one.
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (msg.arg1 == 0) {  //初始化成功
                        Log.i("zzzz", "");
                        joinRoom();
                    } else {
                        Toast.makeText(MeetingActivity.this, "", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void joinRoom() {
        // With no room ID only a toast appears; the screen stays open without a call.
        if (TextUtils.isEmpty(roomId)) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        } else {
            Log.i("zzzz", "");
            MeetingFloatWindow.getInstance(this).dialMeeting(roomId);
        }
    }

    private void hangUp() {
        // Flags are reset before ending; icons are not, because the activity finishes right after.
        audioMuted = false;
        videoMuted = false;
        meetingController.hangup();
        finish();
    }

    private void toggleAudio() {
        audioMuted = !audioMuted;
        // The new flag is the mute state: true mutes audio, false unmutes it.
        RKCloudMeeting.rkCloudMeetingManager.mute(audioMuted, RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO);
        audioStateIcon.setImageResource(audioMuted ? R.drawable.meeting_audio_down : R.drawable.meeting_audio_up);
    }

    private void toggleHandsFree() {
        handsFree = !handsFree;
        // The icon changes before the audio call, so it flips even if AudioManager fails, since
        // those methods catch and only print exceptions.
        handsFreeIcon.setImageResource(handsFree ? R.drawable.meeting_hands_free_down : R.drawable.meeting_hands_free_up);
        if (handsFree) {
            enableSpeaker();
        } else {
            disableSpeaker();
        }
    }

    private void toggleVideo() {
        videoMuted = !videoMuted;
        RKCloudMeeting.rkCloudMeetingManager.mute(videoMuted, RKCloudMeetingMuteType.MEETING_MUTE_TYPE_VIDEO);
        cameraStateIcon.setImageResource(videoMuted ? R.drawable.meeting_camera_down : R.drawable.meeting_camera_up);
    }

    private void toggleCamera() {
        rearCamera = !rearCamera;
        // The flag selects the device: true is the rear camera, false the front.
        RKCloudMeeting.rkCloudMeetingManager.setCamera(rearCamera ? RKMeetingCameraDevice.CAMERA_REAR : RKMeetingCameraDevice.CAMERA_FRONT);
        cameraChangeIcon.setImageResource(rearCamera ? R.drawable.meeting_change_camera_down : R.drawable.meeting_change_camera_up);
    }

    /**
     * Voice-call volume captured by enableSpeaker and restored by disableSpeaker. Example: at
     * level 3 of 7, enabling raises it to 7 and disabling sets it back to 3.
     */
    int savedVolume = 0;

    public void enableSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                // Mode and saved volume are set on every call, even when the speaker is already
                // on; the volume is raised to maximum only when it was off.
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void disableSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Does nothing while the speaker is off; otherwise it turns it off and restores
            // savedVolume.
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // With overlay permission the float window is shown and default back handling then closes
        // the activity; without it, permission is requested and the screen stays open.
        if (MeetingExitChecker.canShowFloatWindow(this)) {
            meetingController.showFloatWindow(this);
            super.onBackPressed();
        } else {
            MeetingExitChecker.requestFloatWindowPermission(this);
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }
}
