/*
 * Plays back a recorded live session. onCreate parses the live parameters from a JSON intent extra
 * and finishes at once if parsing yields nothing. Otherwise it builds the screen and hands the
 * same JSON and the subtitle to ReplayController.load. Below the player, the web_chat container
 * holds a LiveChatFragment2 when the parameters name a usable chat room, and a web page for the
 * replay otherwise. Its top margin follows the player's window style. Lifecycle calls and back
 * presses go to the controller, and a close from the controller finishes the activity.
 */
package com.elnoren.mobile.live;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.common.SoftKeyboardStatusLayout;

public class ReplayActivity extends BaseActivity {
    public static final String KEY_LIVE_PARAMS = "live_params";
    /**
     * This id, along with -1 and Integer.MIN_VALUE, marks a chat room id that gets the web page
     * instead of the chat fragment.
     */
    private static final int INVALID_ROOM_ID = -2;
    public static final String EXTRA_SUB_TITLE = "subTitle";
    public static final String EXTRA_LIVE_PARAMS = "liveParams";

    private SoftKeyboardStatusLayout keyboardLayout;
    private ReplayController replayController;
    private FrameLayout chatContainer;

    private WebAppViewerFragment webViewerFragment;
    private LiveChatFragment2 chatFragment;

    private int chatRoomId;
    private String subTitle;
    private String liveParamsJson;
    private LiveParams liveParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);
        Bundle bundle = getIntent().getExtras();
        liveParamsJson = bundle.getString(EXTRA_LIVE_PARAMS);
        subTitle = bundle.getString(EXTRA_SUB_TITLE);

        // Parse errors are only logged. liveParams then stays null, and the check below ends the
        // activity.
        try {
            liveParams = JsonHelper.getInstance().fromJson(liveParamsJson, LiveParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == liveParams) {
            finish();
            return;
        }

        // Read before initViews, which chooses what goes in the chat container from this id.
        chatRoomId = liveParams.getChatRoomId();
        initViews();
        replayController.load(liveParamsJson, subTitle);
    }

    private void initViews() {
        keyboardLayout = (SoftKeyboardStatusLayout) findViewById(R.id.soft_keyboard_status_layout);
        keyboardLayout.setOnStatusChangedListener(new SoftKeyboardStatusLayout.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(boolean shown) {
                // While the soft keyboard is shown, the controller locks the player's controls.
                if (replayController != null) {
                    replayController.setSoftKeyboardShowing(shown);
                }
            }
        });

        replayController = (ReplayController) findViewById(R.id.replay_controller);
        replayController.setOnReplayCallback(new ReplayCallback() {
            @Override
            public void onReplayClosed(LiveParams liveParams) {
                // Finishes on every close, including one caused by a back press through
                // stopIfActive.
                ReplayActivity.this.finish();
            }

            @Override
            public void onWindowStyleChanged(WindowStyle windowStyle, int statusBarHeight, int toolBarHeight) {
                // SMALL pulls the chat container to the top. NORMAL puts it toolBarHeight pixels
                // down, for example 120 px for a toolbar of that height. LARGE leaves the margin
                // unchanged. With the web page, the page's client tool is enabled only in SMALL.
                if (chatRoomId != INVALID_ROOM_ID && chatRoomId != -1 && chatRoomId != Integer.MIN_VALUE) {
                    if (chatFragment != null && chatContainer != null) {
                        if (windowStyle == WindowStyle.SMALL) {
                            ViewGroup.MarginLayoutParams frameParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            frameParams.topMargin = 0;
                            chatContainer.setLayoutParams(frameParams);
                        } else if (windowStyle == WindowStyle.NORMAL) {
                            ViewGroup.MarginLayoutParams frameParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            frameParams.topMargin = toolBarHeight;
                            chatContainer.setLayoutParams(frameParams);
                        }
                    }
                } else {
                    if (webViewerFragment != null && chatContainer != null) {
                        if (windowStyle == WindowStyle.SMALL) {
                            ViewGroup.MarginLayoutParams frameParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            frameParams.topMargin = 0;
                            chatContainer.setLayoutParams(frameParams);
                            webViewerFragment.setClientToolEnabled(true);
                        } else if (windowStyle == WindowStyle.NORMAL) {
                            webViewerFragment.setClientToolEnabled(false);
                            ViewGroup.MarginLayoutParams frameParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            frameParams.topMargin = toolBarHeight;
                            chatContainer.setLayoutParams(frameParams);
                        }
                    }
                }
            }
        });

        chatContainer = (FrameLayout) findViewById(R.id.web_chat);
        // The commit is asynchronous, so the fragment's view is built later. Setting the title
        // provider afterwards still works, because the fragment reads it on each request.
        if (chatRoomId != INVALID_ROOM_ID && chatRoomId != -1 && chatRoomId != Integer.MIN_VALUE) {
            chatFragment = new LiveChatFragment2();
            Bundle arguments = new Bundle();
            arguments.putParcelable(KEY_LIVE_PARAMS, liveParams);
            chatFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.web_chat, chatFragment).commit();
            chatFragment.setTitleProvider(new LiveChatFragment2.TitleProvider() {
                @Override
                public String getTitle() {
                    // Supplies the player's barrage delay, which LiveChatFragment2 passes on to
                    // its chat page.
                    return replayController.getLiveReplay().getBarrageDelay();
                }
            });
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(0);
            // Without a chat room, the replay page address is built from the stream name, the
            // current user's puid and the vdoid.
            params.setUrl(ApiUrls.getLiveReplayUrl(liveParams.getStreamName(),
                    LoginManager.getInstance(this).getCurrentPuid(),
                    liveParams.getVdoid()));
            params.setTitle("回看直播");
            webViewerFragment = WebAppViewerFragment.newInstance(params);
            getSupportFragmentManager().beginTransaction().add(R.id.web_chat, webViewerFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // An active replay is stopped instead of leaving at once, and the stop then finishes the
        // activity through onReplayClosed. With no replay active, the default back handling runs.
        if (!replayController.stopIfActive()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        replayController.resumeReplay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        replayController.pauseReplay();
    }

    @Override
    protected void onDestroy() {
        // The controller is null when onCreate finished early after a failed parse.
        if (replayController != null) {
            replayController.destroyPlayer();
        }
        super.onDestroy();
    }
}
