/*
 * Hosts a live stream. It parses the liveParams extra, sets up a LiveController inside a draggable
 * layout plus a chat area, and starts the stream. A broadcaster who has not accepted the protocol
 * is first sent to LiveProtocolActivity. The chat area is a native LiveChatFragment2, or a web
 * chat page in WebAppViewerFragment when chatRoomId is one of three no-room values. Controller
 * callbacks finish the activity on exit or back. On window size changes they toggle dragging and
 * move the chat container either below the video or to the top. The activity's resume, pause and
 * destroy calls are forwarded to the controller.
 */
package com.elnoren.mobile.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.common.SoftKeyboardStatusLayout;

public class LiveActivity extends BaseActivity {

    private static final String TAG = LiveActivity.class.getSimpleName();

    /**
     * Extra keys match the ones LaunchLiveActivity puts; onCreate reads the same literal strings.
     */
    public static final String EXTRA_LIVE_PARAMS = "liveParams";
    public static final String EXTRA_SUB_TITLE = "subTitle";

    /**
     * Argument key under which the parsed LiveParams is passed to LiveChatFragment2 as a
     * Parcelable.
     */
    public static final String BUNDLE_LIVE_PARAMS = "live_params";

    /**
     * Request code matched in onActivityResult to continue startup after the protocol screen.
     */
    private static final int REQUEST_LIVE_PROTOCOL = 0xff61;

    /**
     * One of three chatRoomId values meaning no chat room, together with -1 and Integer.MIN_VALUE;
     * any of them selects the web chat.
     */
    private static final int NO_CHAT_ROOM = -2;

    private String liveParamsJson;
    private String subTitle;
    private LiveParams liveParams;
    /**
     * Copied from liveParams in onCreate before initViews, which reads it to pick the chat type.
     */
    private int chatRoomId;
    private SoftKeyboardStatusLayout keyboardLayout;
    private LiveDragLayout dragLayout;
    private LiveController liveController;
    private LiveChatFragment2 chatFragment;
    private WebAppViewerFragment webFragment;
    private FrameLayout chatContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        Bundle bundle = getIntent().getExtras();
        // A parse failure is caught and leaves liveParams null, which finishes below.
        liveParamsJson = bundle.getString("liveParams");
        subTitle = bundle.getString("subTitle");
        try {
            liveParams = JsonHelper.getInstance().fromJson(liveParamsJson, LiveParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finishing inside onCreate goes straight to onDestroy without onResume or onPause.
        // onDestroy checks liveController for null because initViews never ran.
        if (liveParams == null) {
            finish();
            return;
        }
        chatRoomId = liveParams.getChatRoomId();
        initViews();

        // 主播端显示协议
        if (liveController.isSelfLive(liveParams) && !isProtocolAccepted()) {
            showProtocol();
        } else {
            liveController.startLive(liveParamsJson, subTitle);
        }
    }

    private void initViews() {
        keyboardLayout = (SoftKeyboardStatusLayout) findViewById(R.id.soft_keyboard_status_layout);
        keyboardLayout.setOnStatusChangedListener(new SoftKeyboardStatusLayout.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(boolean isShowing) {
                // The null check covers a keyboard change reported before liveController is
                // assigned further down.
                if (liveController != null) {
                    liveController.setSoftKeyboardShowing(isShowing);
                }
            }
        });
        dragLayout = (LiveDragLayout) findViewById(R.id.drag_layout);
        liveController = (LiveController) findViewById(R.id.live_controller);
        // The controller is the view that the drag layout moves.
        dragLayout.setDragView(liveController);

        liveController.setOnLiveCallback(new LiveCallback() {
            @Override
            public void onLiveStart(LiveParams live) {
            }

            @Override
            public void onLiveExit(LiveParams live) {
                finish();
            }

            @Override
            public void onLiveBack(LiveParams live) {
                finish();
            }

            @Override
            public void onWindowSizeChanged(WindowStyle windowStyle, int controllerHeight, int videoContainerHeight) {
                // Dragging is enabled only for styles other than NORMAL and LARGE, such as SMALL.
                if (WindowStyle.NORMAL.equals(windowStyle)) {
                    dragLayout.setDragEnable(false);
                } else if (WindowStyle.LARGE.equals(windowStyle)) {
                    dragLayout.setDragEnable(false);
                } else {
                    dragLayout.setDragEnable(true);
                }

                // This test matches the one in initViews, so only one of chatFragment and
                // webFragment is set, and only its branch acts.
                if (chatRoomId != NO_CHAT_ROOM && chatRoomId != -1 && chatRoomId != Integer.MIN_VALUE) {
                    // 聊天室
                    if (chatFragment != null && chatContainer != null) {
                        if (windowStyle == WindowStyle.SMALL) {
                            ViewGroup.MarginLayoutParams
                                    layoutParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            layoutParams.topMargin = 0;
                            chatContainer.setLayoutParams(layoutParams);
                        } else if (windowStyle == WindowStyle.NORMAL) {
                            ViewGroup.MarginLayoutParams
                                    layoutParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            // In NORMAL the chat sits below the video, using the video container's
                            // height as the top margin; in SMALL it starts at the top. LARGE
                            // leaves the margin unchanged.
                            layoutParams.topMargin = videoContainerHeight;
                            chatContainer.setLayoutParams(layoutParams);
                        }
                    }
                } else {
                    // 聊天网页
                    if (webFragment != null && chatContainer != null) {
                        if (windowStyle == WindowStyle.SMALL) {
                            // 最小化
                            ViewGroup.MarginLayoutParams
                                    layoutParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            layoutParams.topMargin = 0;
                            chatContainer.setLayoutParams(layoutParams);
                            // The web page's client tool is turned on only while the window is
                            // SMALL and off in NORMAL.
                            webFragment.setClientToolEnabled(true);
                        } else if (windowStyle == WindowStyle.NORMAL) {
                            // 普通模式
                            webFragment.setClientToolEnabled(false);
                            ViewGroup.MarginLayoutParams
                                    layoutParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            layoutParams.topMargin = videoContainerHeight;
                            chatContainer.setLayoutParams(layoutParams);
                        }
                    }
                }
            }

            @Override
            public void onPlayerWindowSizeChanged(WindowStyle windowStyle, int controllerHeight, int videoContainerHeight) {
                if (WindowStyle.NORMAL.equals(windowStyle)) {
                    dragLayout.setDragEnable(false);
                } else if (WindowStyle.LARGE.equals(windowStyle)) {
                    dragLayout.setDragEnable(false);
                } else {
                    dragLayout.setDragEnable(true);
                }

                if (chatRoomId != NO_CHAT_ROOM && chatRoomId != -1 && chatRoomId != Integer.MIN_VALUE) {
                    // 聊天室
                    if (chatFragment != null && chatContainer != null) {
                        if (windowStyle == WindowStyle.SMALL) {
                            ViewGroup.MarginLayoutParams
                                    layoutParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            layoutParams.topMargin = 0;
                            chatContainer.setLayoutParams(layoutParams);
                        } else if (windowStyle == WindowStyle.NORMAL) {
                            ViewGroup.MarginLayoutParams
                                    layoutParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            layoutParams.topMargin = videoContainerHeight;
                            chatContainer.setLayoutParams(layoutParams);
                        }
                    }
                } else {
                    // 聊天网页
                    if (webFragment != null && chatContainer != null) {
                        if (windowStyle == WindowStyle.SMALL) {
                            // 最小化
                            ViewGroup.MarginLayoutParams
                                    layoutParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            layoutParams.topMargin = 0;
                            chatContainer.setLayoutParams(layoutParams);
                            webFragment.setClientToolEnabled(true);
                        } else if (windowStyle == WindowStyle.NORMAL) {
                            // 普通模式
                            webFragment.setClientToolEnabled(false);
                            ViewGroup.MarginLayoutParams
                                    layoutParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            layoutParams.topMargin = videoContainerHeight;
                            chatContainer.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        });

        // Assigned after the callback is registered; the callback's null check covers a size
        // change that arrives before this point.
        chatContainer = (FrameLayout) findViewById(R.id.web_chat);

        if (chatRoomId == NO_CHAT_ROOM || chatRoomId == -1 || chatRoomId == Integer.MIN_VALUE) {
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(0);
            String puid = LoginManager.getInstance(this).getCurrentPuid();
            // The web chat URL is built from the stream name, the current user's puid and the
            // vdoid.
            params.setUrl(ApiUrls.getLiveChatUrl(liveParams.getStreamName(), puid, liveParams.getVdoid()));
            params.setTitle("直播");
            webFragment = WebAppViewerFragment.newInstance(params);
            // Either fragment goes into the same container that the size callbacks reposition.
            getSupportFragmentManager().beginTransaction().add(R.id.web_chat, webFragment).commit();
        } else {
            chatFragment = new LiveChatFragment2();
            Bundle bundle = new Bundle();
            bundle.putParcelable(BUNDLE_LIVE_PARAMS, liveParams);
            chatFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.web_chat, chatFragment).commit();
            // The title is read on each call: from the streamer for the user's own live, otherwise
            // from the player.
            chatFragment.setTitleProvider(new LiveChatFragment2.TitleProvider() {
                @Override
                public String getTitle() {
                    return liveController.isSelfLive(liveParams) ?
                            liveController.getLiveStreamer().getTitle() : liveController.getLivePlayer().getTitle();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The controller gets the first chance to handle back; the activity closes only when it
        // returns false.
        boolean isHandled = liveController.handleBack();
        if (!isHandled) super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        liveController.onResumeLive();
    }

    @Override
    protected void onPause() {
        super.onPause();
        liveController.onPauseLive();
    }

    @Override
    protected void onDestroy() {
        if (liveController != null) {
            liveController.onDestroyLive();
        }
        super.onDestroy();
    }

    // 是否已经接受过协议
    private boolean isProtocolAccepted() {
        UserInfo userInfo = LoginManager.getInstance(this).getUserInfo();
        SharedPreferences preferences = getSharedPreferences("liveProtocol", MODE_PRIVATE);
        // Acceptance is kept per user id in the "liveProtocol" preferences under "status_" plus
        // the id. Only the value 1 counts, and the default 0 means not accepted.
        int isAccepted = preferences.getInt("status_" + userInfo.getId(), 0);
        return (isAccepted == 1);
    }

    // 展示协议
    private void showProtocol() {
        Intent intent = new Intent(this, LiveProtocolActivity.class);
        startActivityForResult(intent, REQUEST_LIVE_PROTOCOL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including leaving the protocol screen with back,
        // finishes without starting the stream.
        if (requestCode == REQUEST_LIVE_PROTOCOL) {
            if (resultCode == RESULT_OK) {
                liveController.startLive(liveParamsJson, subTitle);
            } else {
                finish();
            }
        }
    }
}
