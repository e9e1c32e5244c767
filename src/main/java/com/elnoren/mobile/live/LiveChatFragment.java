/*
 * Shows and drives the chat panel of a live stream: it joins an instant-messaging chat room, pages
 * older messages in, shows incoming ones, sends typed text as barrage messages, and polls and
 * posts praise counts. Work leaves the main thread through a five-thread executor, a praise Timer
 * and a poll thread, and every result comes back as a numbered Message to one Handler, which alone
 * touches the list and views. Incoming messages take a second path: the chat delegate callback
 * puts them on a bounded queue, and the poll thread drains it into that Handler. The lock object
 * guards the history cursor and the joined room across these threads. onCreateView starts
 * everything in a fixed order and onDestroy stops it in reverse.
 */
package com.elnoren.mobile.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.CoreBaseFragment;
import com.elnoren.core.util.PopupRegistry;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.ChatManager2;
import com.elnoren.mobile.chat.ui.EmojiPanelFragment;
import com.elnoren.mobile.chat.ui.EmojiPanelListener;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.ChatFooterEditText;
import com.elnoren.mobile.live.event.ClosePanelEvent;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.refresh.PullToRefreshBase;
import com.fanzhou.refresh.PullToRefreshListView;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.delegate.ChatDelegate;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;
import com.ndk.cxim.room.CXIMChatRoom;
import com.orhanobut.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 直播聊天内容展示组件
 */
public class LiveChatFragment extends CoreBaseFragment implements EmojiPanelListener, ChatDelegate {

    /**
     * Supplies the text stored as the "BarrageDelay" attribute on each outgoing message; when no
     * provider is set, an empty string is stored instead.
     */
    public interface BarrageDelayProvider {
        String getBarrageDelay();
    }

    private static final String TAG = LiveChatFragment.class.getSimpleName();

    /**
     * Number of messages asked for per history page, on the first load and on each pull-down.
     */
    private static final int MESSAGE_PAGE_SIZE = 20;
    /**
     * A room id equal to this skips both joining and leaving; a room id of Integer.MIN_VALUE shows
     * a "not supported" toast instead.
     */
    private static final int NO_CHAT_ROOM = -1;

    /**
     * The fragment itself is the monitor; executor tasks and the main thread synchronize on it
     * when they read or write lastMessageId and chatRoom.
     */
    private final LiveChatFragment lock = this;

    /**
     * Volatile because executor tasks, the Timer thread and the main thread all read it after
     * onCreateView sets it.
     */
    private volatile LiveParams liveParams;

    private boolean isStreamer;
    private View rootView;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ChatFooterEditText inputEditText; // 文本输入框
    private Button emojiButton;
    private Button keyboardButton;
    private Button praiseButton;
    private Button sendButton;
    private LinearLayout streamerPraiseLayout;
    private TextView streamerPraiseCount;
    private TextView playerPraiseCount;
    private FrameLayout fragmentContainer; // 表情UI容器
    private InputMethodManager inputMethodManager;
    private EmojiPanelFragment emojiFragment;

    /**
     * Backs the adapter and is kept oldest first: history pages are inserted at index 0 and live
     * messages are appended, both on the Handler's thread only.
     */
    private List<ChatMessageItem> messageItems = new ArrayList<>(); // 消息列表
    private Timer praiseTimer;
    private TimerTask praiseTask;

    private LiveChatAdapter messageAdapter;

    /**
     * History cursor: "0" asks for the first page, then updateLastMessageId sets it to the id of
     * the oldest item held. It becomes null once a page comes back empty, and loadHistoryMessages
     * then stops asking.
     */
    private String lastMessageId = "0";

    private UserInfo currentUser;

    private boolean isEmojiPanelShown;
    private Context activity;
    private SuccessReceiver successReceiver;
    private static final String BROADCAST_SUCCESS = "success";
    private static final String BROADCAST_FAILURE = "failure";

    /**
     * Holds up to 500 delivered messages; once it is full, didReceiveMessage blocks the chat
     * library's calling thread until the poll thread takes one.
     */
    private final BlockingQueue<CXIMMessage> pendingMessages = new LinkedBlockingQueue<>(500);
    private CXIMChatRoom chatRoom;

    /**
     * One per instance; each onCreateView overwrites it with a new thread.
     */
    private Thread pollThread;
    /**
     * Every background result is routed through this handler's message codes, so list and view
     * changes run on its looper and not on worker threads.
     */
    private final MessageHandler handler = new MessageHandler(this);

    private Context appContext;
    /**
     * Five worker threads for network and chat calls; runInBackground drops any task offered after
     * shutdown.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(5);

    private BarrageDelayProvider barrageDelayProvider;
    /**
     * Starts true so that pull-to-refresh is ignored until the first page has finished;
     * finishLoadAndScroll clears it.
     */
    private boolean isLoadingHistory = true;
    /**
     * Set once per fragment, by the first converted message stamped after local midnight, which
     * then gets both a date and a time label.
     */
    private boolean dateDividerShown = false;
    /**
     * 5 * 60 * 1000 = 300000 ms; a gap longer than this between consecutive converted messages
     * shows a time label.
     */
    private static final long MESSAGE_GAP_MILLIS = 5 * 60 * 1000;
    /**
     * Timestamp of the last message passed through toMessageItems; it carries across calls, so
     * history pages and live messages share it.
     */
    private long lastMessageTimestamp = 0;
    /**
     * Set once an empty page comes back; finishLoadAndScroll then changes the pull labels to the
     * end-of-history text.
     */
    private volatile boolean noMoreHistory;
    /**
     * Size of the newest history page; finishLoadAndScroll uses it to keep the reader on the item
     * that was at the top before the prepend.
     */
    private volatile int newMessageCount;
    /**
     * True only until the first load finishes, so the first load jumps to the bottom and later
     * pages keep the scroll position.
     */
    private boolean scrollToBottomPending;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before refreshSendButton and bindListeners, which use the views it
        // finds. The join, history and praise calls below all depend on liveParams, which is read
        // first.
        rootView = inflater.inflate(R.layout.fragment_live_cxim, container, false);
        liveParams = getArguments().getParcelable("live_params");
        isStreamer = isCurrentUserStreamer(hostActivity, liveParams);
        // Makes the first completed history load scroll to the newest message.
        scrollToBottomPending = true;

        initViews();
        refreshSendButton();
        bindListeners();
        registerChatDelegate();
        registerReceiver();
        registerEventBus();
        joinChatRoom();
        loadHistoryMessages();
        startPollThread();
        startPraiseTimer();

        return rootView;
    }

    private void initViews() {
        activity = getActivity();
        appContext = activity.getApplicationContext();
        currentUser = LoginManager.getInstance(activity).getUserInfo();
        refreshListView = (PullToRefreshListView) findView(rootView, R.id.live_cxim_list);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshBase) {
                // Skips a second pull while a page is still in flight; the flag is cleared only in
                // finishLoadAndScroll.
                if (!isLoadingHistory) {
                    isLoadingHistory = true;
                    loadHistoryMessages();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshBase) {

            }
        });
        listView = refreshListView.getRefreshableView();
        // The list draws no divider line; the 20 px divider height and side padding only space the
        // bubbles apart.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        listView.setDividerHeight(20);
        listView.setPadding(20, 0, 20, 0);

        messageAdapter = new LiveChatAdapter(activity, messageItems);
        listView.setAdapter(messageAdapter);

        inputEditText = findView(rootView, R.id.live_chat_message);
        emojiButton = findView(rootView, R.id.btn_emoji);
        keyboardButton = findView(rootView, R.id.btn_keybord);
        praiseButton = findView(rootView, R.id.btn_praise);
        sendButton = findView(rootView, R.id.btn_send);
        streamerPraiseLayout = findView(rootView, R.id.llo_streamer_praise_count);
        streamerPraiseCount = findView(rootView, R.id.streamer_praise_count);
        playerPraiseCount = findView(rootView, R.id.player_praise_count);

        // The streamer sees a labelled total in its own layout, while viewers see a bare count
        // beside the praise button.
        if (isStreamer) {
            streamerPraiseLayout.setVisibility(View.VISIBLE);
            playerPraiseCount.setVisibility(View.GONE);
        } else {
            streamerPraiseLayout.setVisibility(View.GONE);
            playerPraiseCount.setVisibility(View.VISIBLE);
        }

        fragmentContainer = findView(rootView, R.id.flo_container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // inputMethodManager and emojiFragment are set only here, so the show and hide methods for
        // the keyboard and emoji panel must not run before this callback.
        inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        emojiFragment = new EmojiPanelFragment();
        emojiFragment.setEmojiPanelListener(this);
        // The panel is added and then hidden in a separate transaction, so it starts attached but
        // invisible inside flo_container.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.flo_container, emojiFragment)
                .commitAllowingStateLoss();
        getChildFragmentManager()
                .beginTransaction()
                .hide(emojiFragment)
                .commitAllowingStateLoss();
    }

    private void loadHistoryMessages() {
        synchronized (lock) {
            // A null cursor means history is exhausted, so only the spinner is finished and no
            // request is made.
            if (lastMessageId == null) {
                finishLoadAndScroll();
                return;
            }
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {

                String cursor;
                synchronized (lock) {
                    // The cursor is read under the lock; the request itself runs without it.
                    // lastMessageId is the cursor: "0" for the first page, then the id of the
                    // oldest item shown.
                    cursor = lastMessageId;
                }
                // Blocking call on an executor thread, made outside the lock so the main thread is
                // not held up while it waits.
                ArrayList<CXIMMessage> data = ChatManager2.getInstance(activity).getChatRoomManager().LoadNumbersChatroomOfMessages(String.valueOf(liveParams.getChatRoomId()), MESSAGE_PAGE_SIZE, cursor);
                synchronized (lock) {
                    // An empty or null page ends paging: the cursor is cleared, newMessageCount is
                    // zeroed and code 9 only finishes the spinner. A non-empty page travels as
                    // code 6 to be prepended.
                    if (data == null || data.size() == 0) {
                        lastMessageId = null;
                        noMoreHistory = true;
                        newMessageCount = 0;
                        handler.sendEmptyMessage(9);
                    } else {
                        newMessageCount = data.size();
                        Message message = handler.obtainMessage();
                        message.obj = data;
                        message.what = 6;
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    private void updateLastMessageId() {
        synchronized (lock) {
            if (messageItems.size() > 0) {
                // Index 0 is the oldest item held, so the next page request starts from it.
                lastMessageId = messageItems.get(0).getMessage().getMessageId();
            }
        }
    }

    private void registerChatDelegate() {
        ChatManager2.getInstance(appContext).getChatManager().addDelegate(this);
    }

    /**
     * Same steps as resetInputState: hides both input panels and switches the buttons back to the
     * keyboard layout.
     */
    private void hideInputPanels() {
        hideEmojiPanel();
        hideSoftKeyboard();
        isEmojiPanelShown = false;
        refreshSendButton();
    }

    private void bindListeners() {
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Fires only on ACTION_DOWN and returns false, so the list still scrolls and
                    // takes clicks.
                    hideInputPanels();
                }
                return false;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMessageItem item = (ChatMessageItem) parent.getItemAtPosition(position);
                showMessageMenu(view, item);
                return false;
            }
        });

        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmojiPanel();
                showKeyboard();
                isEmojiPanelShown = false;
                refreshSendButton();
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the send button replaces the praise button as soon as
                // text is present.
                updateButtonVisibility(s.toString(), isEmojiPanelShown);
            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the panel is shown and the flag is set before the
                // refresh, so the button row shows the keyboard button.
                hideSoftKeyboard();
                showEmojiPanel();
                isEmojiPanelShown = true;
                refreshSendButton();
            }
        });

        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmojiPanel();
                showKeyboard();
                isEmojiPanelShown = false;
                refreshSendButton();
            }
        });

        praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grows the button to 110 percent around its centre for 300 ms as click feedback;
                // the request itself runs on the executor.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                praiseButton.startAnimation(scaleAnimation);
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        final String url = ApiUrls.getLivePraiseUrl(liveParams.getStreamName(), liveParams.getVdoid(), String.valueOf(liveParams.getPuid()));
                        try {
                            String result = NetworkUtils.fetchString(url);
                            Logger.d(TAG, "Live Praise : result = " + result);
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject obj = new JSONObject(result);
                                // Status 0 carries the new total. A count that is not an integer
                                // throws NumberFormatException, which the catch below logs, so no
                                // update is posted.
                                if (obj.optInt("status") == 0) {
                                    String count = obj.optString("count");
                                    Message msg = handler.obtainMessage();
                                    msg.what = 10;
                                    msg.arg1 = TextUtils.isEmpty(count) ? 0 : Integer.valueOf(count);
                                    handler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                });
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the live Editable, not a String, so its text is read only when code 8
                // reaches handleInputText.
                postInputText(inputEditText.getText());
            }
        });
    }

    private void resetInputState() {
        hideEmojiPanel();
        hideSoftKeyboard();
        isEmojiPanelShown = false;
        refreshSendButton();
    }

    private void refreshSendButton() {
        updateButtonVisibility(inputEditText.getText().toString(), isEmojiPanelShown);
    }

    /**
     * Empty text shows praise and hides send, any text does the reverse; showEmoji chooses between
     * the keyboard and emoji toggle buttons. For example, empty text with the panel open gives
     * keyboard and praise visible.
     */
    private void updateButtonVisibility(String text, boolean showEmoji) {
        if (TextUtils.isEmpty(text)) {
            if (showEmoji) {
                setButtonsVisible(false, true, true, false);
            } else {
                setButtonsVisible(true, false, true, false);
            }
        } else {
            if (showEmoji) {
                setButtonsVisible(false, true, false, true);
            } else {
                setButtonsVisible(true, false, false, true);
            }
        }
    }

    private void setButtonsVisible(boolean showEmojiBtn, boolean showKeyboard, boolean showPraise, boolean showSend) {
        if (showEmojiBtn) {
            emojiButton.setVisibility(View.VISIBLE);
        } else {
            emojiButton.setVisibility(View.GONE);
        }

        if (showKeyboard) {
            keyboardButton.setVisibility(View.VISIBLE);
        } else {
            keyboardButton.setVisibility(View.GONE);
        }

        // For the streamer the showPraise and showSend arguments are ignored: send always shows
        // and praise never does.
        if (isStreamer) {// 主播不显示点赞按钮
            praiseButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            if (showPraise) {
                praiseButton.setVisibility(View.VISIBLE);
            } else {
                praiseButton.setVisibility(View.GONE);
            }

            if (showSend) {
                sendButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.GONE);
            }
        }
    }


    public void hideEmojiPanel() {
        getChildFragmentManager()
                .beginTransaction()
                .hide(emojiFragment)
                .commitAllowingStateLoss();
    }

    public void showEmojiPanel() {
        getChildFragmentManager()
                .beginTransaction()
                .show(emojiFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (hostActivity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(hostActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showKeyboard() {
        // The edit text is made focusable before showSoftInput is called, so the implicit show
        // request can apply to it.
        inputEditText.setFocusable(true);
        inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void joinChatRoom() {
        // Integer.MIN_VALUE only shows a toast and NO_CHAT_ROOM does nothing; any other id is
        // joined in the background.
        if (liveParams.getChatRoomId() == Integer.MIN_VALUE) {
            ToastUtil.showToast(activity, R.string.tip_not_support_chat);
        } else if (liveParams.getChatRoomId() != NO_CHAT_ROOM) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (!ChatManager2.getInstance(appContext).isConnected()) {
                        // Removing a queued code 7 before sending one keeps repeated failures from
                        // stacking toasts.
                        handler.removeMessages(7);
                        handler.sendEmptyMessage(7);
                    } else {
                        synchronized (lock) {
                            // Assigned under the lock because sendBarrageMessage reads chatRoom
                            // from the main thread; a null result posts code 3 and leaves sending
                            // disabled.
                            chatRoom = ChatManager2.getInstance(appContext).getChatRoomManager().JoinChatRoom(String.valueOf(liveParams.getChatRoomId()));
                            if (chatRoom == null) {
                                handler.sendEmptyMessage(3);
                            }
                        }

                    }
                }
            });
        }
    }

    private void startPollThread() {
        // Creates a new thread on every call; onDestroy interrupts the last one started.
        pollThread = new Thread(new MessagePollRunnable(this));
        pollThread.start();
    }

    private void startPraiseTimer() {
        praiseTimer = new Timer();
        praiseTask = new TimerTask() {
            @Override
            public void run() {
                final String url = ApiUrls.getLivePraiseCountUrl(liveParams.getStreamName(), liveParams.getVdoid());
                try {
                    String result = NetworkUtils.fetchString(url);
                    Logger.d(TAG, "Live Praise Count: result = " + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        if (obj.optInt("status") == 0) {
                            String count = obj.optString("count");
                            Message msg = handler.obtainMessage();
                            msg.what = 10;
                            msg.arg1 = TextUtils.isEmpty(count) ? 0 : Integer.valueOf(count);
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, Log.getStackTraceString(e));
                }
            }
        };
        // Polls the praise total on the Timer's own thread, first after 2 s and then every 2 s,
        // until onDestroy cancels the timer.
        praiseTimer.schedule(praiseTask, 2000, 2000);
    }

    // 初始加载和下拉刷新共用这个入口，用于处理历史消息
    private void handleHistoryMessages(Message message) {
        List<CXIMMessage> list = (ArrayList<CXIMMessage>) (message.obj);
        List<ChatMessageItem> items = toMessageItems(list);
        // Prepending keeps the list oldest first; the cursor is refreshed right after so the next
        // pull asks for the page before this one.
        messageItems.addAll(0, items);
        updateLastMessageId();

        // Invalidated rather than changed, so the list rebuilds its item views after the insert at
        // the top.
        messageAdapter.notifyDataSetInvalidated();
        finishLoadAndScroll();
    }

    private void finishLoadAndScroll() {
        // The 300 ms delay gives the list time to lay out the new items before the selection is
        // moved.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
                if (noMoreHistory) {
                    refreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多了");
                    refreshListView.getLoadingLayoutProxy().setPullLabel("没有更多了");
                    refreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多了");
                }
                isLoadingHistory = false;
                if (scrollToBottomPending) {
                    listView.setSelection(listView.getBottom());
                    scrollToBottomPending = false;
                } else {
                    int gap = new Random().nextInt(5);
                    // Restores the reading position after a prepend. For example, a page of 20
                    // with one header selects position 21, the item that was at the top, placed 20
                    // to 24 dp from the top since nextInt(5) yields 0 to 4.
                    listView.setSelectionFromTop(newMessageCount + listView.getHeaderViewsCount(), DisplayUtils.dpToPx(activity, (float) (20 + gap)));
                }
            }
        }, 300);
    }

    private List<ChatMessageItem> toMessageItems(List<CXIMMessage> messages) {
        List<ChatMessageItem> items = new ArrayList<>();
        // todayMillis is local midnight of the current day, used to find the first message of
        // today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayMillis = calendar.getTimeInMillis();
        for (CXIMMessage message : messages) {
            ChatMessageItem item = new ChatMessageItem();
            item.setMessage(message);

            if (dateDividerShown == false && message.getMessageTimestamp() > todayMillis) {
                dateDividerShown = true;
                item.setShowTime(true);
                item.setShowDate(true);
            } else {
                // The time shows for the first message ever converted, when time runs backwards,
                // or after a gap over five minutes. For example, after 10:00 a message at 10:06
                // shows its time, while one at 10:04 does not. An older history page starts before
                // the last timestamp, so its first item always shows a time.
                if (lastMessageTimestamp == 0 || lastMessageTimestamp > message.getMessageTimestamp() || message.getMessageTimestamp() - lastMessageTimestamp > MESSAGE_GAP_MILLIS) {
                    item.setShowTime(true);
                } else {
                    item.setShowTime(false);
                }
            }
            try {
                // Locally made online-count notices never show a time; a message without the
                // attribute throws CXIMException, which is ignored, so the choice above stands.
                if (message.getBooleanAttribute("isCheckOnLineCount")) {
                    item.setShowTime(false);
                }
            } catch (CXIMException e) {
            }

            lastMessageTimestamp = message.getMessageTimestamp();
            items.add(item);
        }
        return items;
    }

    // 处理收到最新消息以后的滑动器逻辑
    private void handleNewMessage(Message msg) {
        boolean needScrollToBottom;
        // Measured before the new item is added: it auto-scrolls only when the last row is already
        // visible and its bottom fits within the list height, so a reader scrolled up is not
        // moved.
        if (listView.getChildCount() > 0 && listView.getLastVisiblePosition() == listView.getCount() - 1) {
            int moveDistance = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()).getBottom();
            int listHeight = listView.getHeight();
            needScrollToBottom = listHeight >= moveDistance;
        } else {
            needScrollToBottom = false;
        }

        if (msg.obj instanceof CXIMMessage) {
            CXIMMessage message = (CXIMMessage) msg.obj;
            List<CXIMMessage> data = new ArrayList<>();
            data.add(message);
            List<ChatMessageItem> items = toMessageItems(data);
            messageItems.addAll(items);
            messageAdapter.notifyDataSetChanged();

            // Only the current user's own message clears the draft and closes the input panels;
            // other senders leave the draft alone.
            if (currentUser.getId().equals(message.getSendUid())) {
                inputEditText.setText("");
                resetInputState();
            }
        }

        if (needScrollToBottom) {
            refreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(listView.getBottom());
                }
            }, 300);
        }
    }

    private void postInputText(final CharSequence text) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // The connection check runs on the executor, and the text goes back to the Handler
                // thread as code 8, where handleInputText runs.
                if (!ChatManager2.getInstance(appContext).isConnected()) {
                    handler.removeMessages(7);
                    handler.sendEmptyMessage(7);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 8;
                    msg.obj = text;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void handleInputText(CharSequence obj) {
        String text = obj == null ? "" : obj.toString();
        // Only this exact text is taken as a command; anything else, an empty draft included, goes
        // to sendBarrageMessage.
        if ("/在线人数".equals(text)) {
            // 强制拉取在线人数并且立即显示
            fetchOnlineCount();
        } else {
            // 发弹幕
            sendBarrageMessage(obj);
        }
    }

    private void fetchOnlineCount() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final String url = ApiUrls.getLiveOnlineCountUrl(String.valueOf(liveParams.getPuid()), liveParams.getVdoid(), liveParams.getStreamName());
                try {
                    String result = NetworkUtils.fetchString(url);
                    Logger.d(TAG, "Live onLine Count : result = " + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        // The success reply turns into a message that exists only in this list: it
                        // is flagged isCheckOnLineCount, posted as code 2 and never sent to the
                        // room.
                        if ("success".equals(obj.optString("message"))) {
                            int onlineCount = obj.optInt("onlinecount");
                            CXIMMessage message = new CXIMMessage();
                            message.setMessageType(CXIMDefines.CXMessagetype.MT_Chat);
                            message.setAttribute("isCheckOnLineCount", true);
                            CXIMTextMessageBody body = new CXIMTextMessageBody();
                            body.setTextContent(onlineCount + "人在线");
                            message.addBody(body);

                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            msg.obj = message;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, Log.getStackTraceString(e));
                }
            }
        });
    }

    private boolean checkPhoneBound() {
        UserInfo info = LoginManager.getInstance(getContext()).getUserInfo();
        String phone = info.getPhone();
        // Returns false as soon as the dialog is shown, without waiting for it, so the draft is
        // not sent; confirming opens the phone editor in mode 2.
        if (TextUtils.isEmpty(phone)) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage(R.string.bind_phone);
            dialog.setCancelable(false);
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openPhoneEditor(2);
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    private void openPhoneEditor(int type) {
        UserInfo user = LoginManager.getInstance(activity).getUserInfo();
        Intent intent = new Intent(activity, PersonEmailPhoneEditActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("userInfo", user);
        args.putInt("editType", type);
        // Type 2 passes the current phone and type 1 the current email, each only when it is not
        // empty; any other type passes just the user and the type.
        if (type == 2) {
            if (!StringUtils.isEmpty(user.getPhone())) {
                args.putString("phone", user.getPhone());
            }
        } else if (type == 1) {
            if (!StringUtils.isEmpty(user.getEmail())) {
                args.putString("email", user.getEmail());
            }
        }
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }

    private void sendBarrageMessage(CharSequence text) {
        // The phone check comes before the empty-text check, so a user without a phone gets the
        // bind dialog even for an empty draft.
        if (checkPhoneBound()) {
            if (TextUtils.isEmpty(text)) {
                ToastUtil.showToast(activity, R.string.topic_not_empty);
                return;
            }
            String chatroomId;
            // Returns without a message while no room has been joined; the room id is copied under
            // the lock so it cannot change between the check and its use.
            synchronized (lock) {
                if (chatRoom == null) {
                    return;
                }
                chatroomId = chatRoom.GetChatRoomId();
            }
            String content = stripIncompleteEmoticon(text);
            final CXIMMessage message = new CXIMMessage();
            message.setRecvUid(chatroomId);
            if (barrageDelayProvider != null) {
                message.setAttribute("BarrageDelay", barrageDelayProvider.getBarrageDelay());
            } else {
                message.setAttribute("BarrageDelay", "");
            }
            message.setConversationType(CXIMDefines.CXIMConversationType.CT_CHATROOM);
            message.setMessageType(CXIMDefines.CXMessagetype.MT_Chat);
            CXIMTextMessageBody body = new CXIMTextMessageBody();
            body.setTextContent(content);
            message.addBody(body);

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The network send runs on the executor while the message is also posted
                    // locally as code 2 below, so the sender sees it without waiting for delivery.
                    ChatManager2.getInstance(appContext).getChatManager().sendMessage(message);
                }
            });

            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = message;
            handler.sendMessage(msg);

            // Reports the stripped content, not the raw draft, so the report matches what was
            // sent.
            reportToServer(content);
        }
    }

    private void reportToServer(final String content) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<NameValuePair> params = new ArrayList<>();
                    // The content travels inside the URL built by ApiUrls; the params list posted
                    // with it is empty.
                    final String url = ApiUrls.getLiveChatReportUrl(String.valueOf(liveParams.getPuid()), liveParams.getUserName(), content, liveParams.getStreamName());
                    final String result = HttpUtils.post(url, params);
                    Logger.d(TAG, "the result = " + result);
                } catch (Exception e) {
                    Logger.e(TAG, Log.getStackTraceString(e));
                }
            }
        });
    }

    private void runInBackground(Runnable r) {
        // Tasks offered after onDestroy has shut the executor down are dropped without running.
        if (!executor.isShutdown()) {
            executor.execute(r);
        }
    }

    private class MessagePollRunnable implements Runnable {

        private WeakReference<LiveChatFragment> fragmentRef;

        public MessagePollRunnable(LiveChatFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            // The fragment is held weakly so that this thread does not keep it reachable.
            if (fragmentRef != null) {
                while (!Thread.interrupted()) {
                    if (fragmentRef != null) {
                        LiveChatFragment fragment = fragmentRef.get();

                        if (fragment != null) {
                            try {
                                // Blocks until a message arrives; each one is passed on as code 2
                                // so that handleNewMessage adds it on the Handler thread.
                                CXIMMessage msg = fragment.pendingMessages.take();
                                Message message = fragment.handler.obtainMessage();
                                message.what = 2;
                                message.obj = msg;
                                fragment.handler.sendMessage(message);
                            } catch (InterruptedException e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                                // 恢复中断标记，使循环结束
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
            }
        }
    }


    // 检查和过滤掉不完整的表情
    private String stripIncompleteEmoticon(CharSequence sequence) {
        String str = "";
        if (TextUtils.isEmpty(sequence)) {
            str = "";
        } else {
            str = sequence.toString();
            int posStart = str.lastIndexOf("[");
            int posEnd = str.lastIndexOf("]");
            // The text is kept when its last ']' follows its last '[' or neither is present (both
            // -1). For example, "hi[sm" becomes "hi", "a[x]b" is kept, and "a]b[" becomes "a]b".
            if (posEnd > posStart || posEnd == posStart) {
            } else {
                str = str.substring(0, posStart);
            }
        }
        return str;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: stop the timer, drop queued handler work so no view is touched, stop
        // receiving from all sources, then stop the poll thread.
        if (praiseTimer != null) {
            praiseTimer.cancel();
        }

        handler.removeCallbacksAndMessages(null);
        unregisterReceiver();
        unregisterEventBus();
        ChatManager2.getInstance(appContext).getChatManager().removeDelegate(this);
        pendingMessages.clear();
        pollThread.interrupt();
        // Must run before shutdownExecutor, because runInBackground drops tasks after shutdown;
        // shutdown still lets this queued task finish.
        leaveChatRoom();
        shutdownExecutor(executor);
    }

    private void shutdownExecutor(ExecutorService executor) {
        // Waits up to one second for queued tasks, then interrupts running ones and waits one more
        // second.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                    System.err.println("Pool did not terminate");
                }
            }
        } catch (InterruptedException e) {
            // If this thread is interrupted while waiting, the pool is stopped at once and the
            // interrupt flag is restored for callers.
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    private void updatePraiseCount(int count) {
        if (isStreamer) {
            // The streamer's label puts the live_like string before the number; a viewer's label
            // shows the number alone.
            streamerPraiseCount.setText(getString(R.string.live_like) + formatCount(count));
        } else {
            playerPraiseCount.setText(formatCount(count));
        }
    }

    @Subscribe
    public void onClosePanelEvent(ClosePanelEvent event) {
        // Another component can post a ClosePanelEvent to close the keyboard and emoji panel here.
        resetInputState();
    }

    private String formatCount(int count) {
        return String.valueOf(count);
    }

    private void leaveChatRoom() {
        // Leaves only a real room and only while connected; the result is just logged.
        if (liveParams.getChatRoomId() != NO_CHAT_ROOM) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (ChatManager2.getInstance(appContext).isConnected()) {
                        if (ChatManager2.getInstance(appContext).getChatRoomManager().LeaveChatRoom(String.valueOf(liveParams.getChatRoomId()))) {
                            Log.i(TAG, "=======leaveRoom success");
                        } else {
                            Log.i(TAG, "=======leaveRoom failure");
                        }
                    }
                }
            });
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed fragment reachable.
     * Messages are dropped once the fragment is collected or detached from its activity.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<LiveChatFragment> outerRef;

        MessageHandler(LiveChatFragment fragment) {
            outerRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveChatFragment fragment = outerRef.get();
            if (fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    // Codes: 2 shows a message, 3 failed join, 6 history page, 7 not connected, 8
                    // draft to send, 9 no more history, 10 praise total in arg1.
                    switch (msg.what) {
                        case 2:
                            fragment.handleNewMessage(msg);
                            break;
                        case 3:
                            ToastUtil.showToast(activity, R.string.tip_join_chat_room_error);
                            break;
                        case 6:
                            fragment.handleHistoryMessages(msg);
                            break;
                        case 7:
                            ToastUtil.showToast(activity, R.string.tip_connect_chat_error);
                            break;
                        case 8:
                            fragment.handleInputText((CharSequence) msg.obj);
                            break;
                        case 9:
                            fragment.finishLoadAndScroll();
                            break;
                        case 10:
                            fragment.updatePraiseCount(msg.arg1);
                            break;
                    }
                }
            }
        }
    }

    private void registerReceiver() {
        successReceiver = new SuccessReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_SUCCESS);
        filter.addAction(BROADCAST_FAILURE);
        // Registered on the host activity for both actions, though only "success" is acted on.
        hostActivity.registerReceiver(successReceiver, filter);
    }

    private void unregisterReceiver() {
        if (successReceiver != null) {
            hostActivity.unregisterReceiver(successReceiver);
        }
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    private class SuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A success broadcast retries the join, for a room that could not be joined while
            // disconnected; a failure broadcast is ignored.
            if (BROADCAST_SUCCESS.equals(intent.getAction())) {
                joinChatRoom();
            }
        }
    }

    // 判断当前用户是不是主播
    private boolean isCurrentUserStreamer(Context context, LiveParams liveParams) {
        UserInfo currentUser = LoginManager.getInstance(context).getUserInfo();
        String currentUserId = currentUser.getPuid();
        // Compares the streamer's numeric puid as a string with the user's puid; a null liveParams
        // gives false.
        return liveParams != null && TextUtils.equals("" + liveParams.getPuid(), currentUserId);
    }

    @Override
    public void didReceiveMessage(CXIMMessage message) {
        Log.i(TAG, "=======did recv message");
        try {
            // Called on the chat library's thread; put blocks while 500 messages are queued, and
            // an interrupt logs the message and drops it.
            pendingMessages.put(message);
        } catch (InterruptedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void didUpdateMessage(CXIMMessage message) {

    }

    @Override
    public void didChangeConnection() {

    }

    @Override
    public void didSendMessage(CXIMMessage message, int state) {
        Log.i(TAG, "======sendMessage | state" + state + " msgid: " + message.getMessageId());
    }

    @Override
    public void didDeleteMessage(CXIMMessage message) {

    }

    @Override
    public void didReceiveMessages(ArrayList<CXIMMessage> messages) {

    }

    @Override
    public void didDownloadAttachment(CXIMMessage message, boolean success) {

    }

    @Override
    public void didDownloadThumbnail(CXIMMessage message, boolean success) {

    }

    @Override
    public void didUpdateProgress(CXIMMessage message, float f) {

    }

    @Override
    public void onEmojiSelected(SmileUtils.Smile smileID) {
        try {
            // The "[del]" code sends a simulated delete key press instead of inserting text.
            if (!"[del]".equals(smileID.code)) {
                int currentPosition = inputEditText.getSelectionStart();
                Spannable content = SmileUtils.getSmiledText(hostActivity, smileID);
                Editable originObject = inputEditText.getEditableText();
                // Inserts at the cursor when it lies inside the text; with no selection (-1) or
                // the cursor at the end, the emoji is appended.
                if (currentPosition >= 0 && currentPosition < originObject.length()) {
                    originObject.insert(currentPosition, content);
                } else {
                    originObject.append(content);
                }
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } catch (Exception e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onExpressionSelected(ExpressionInfo expression) {

    }

    @Override
    public void onPanelDismissed() {

    }

    @Override
    public void onEmojiPageChanged(int position) {

    }

    @Override
    public boolean onInterceptSend(CharSequence draftMsgContent) {
        // Returning false leaves sending to this fragment's own send button.
        return false;
    }

    public void setBarrageDelayProvider(BarrageDelayProvider provider) {
        this.barrageDelayProvider = provider;
    }

    private void showMessageMenu(final View anchor, final ChatMessageItem item) {

        hideSoftKeyboard();
        hideEmojiPanel();
        View contentView = getLayoutInflater().inflate(
                R.layout.pw_toolbar_1, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        Button btn = null;

        // Only chat-type messages get a copy button; other types show the popup with its button
        // left unset.
        if (item.getMessage().getMessageType() == CXIMDefines.CXMessagetype.MT_Chat) {
            btn = (Button) contentView.findViewById(R.id.btn);
        }

        if (btn != null) {
            btn.setText("复制");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // The row text is split on the full-width colon "：" and only the second piece
                    // is copied, for example "Name：hello" gives "hello"; any text after a second
                    // such colon is dropped.
                    TextView tv = (TextView) anchor.findViewById(R.id.live_cxim_word);
                    String content = tv.getText().toString();
                    String[] result = content.split("：");
                    if (result != null && result.length > 1) {
                        copyToClipboard(result[1]);
                    }
                }
            });
        }
        // Measured with unspecified specs so its size is known before it is shown. The y offset of
        // minus its height, minus the anchor height, minus 6 dp places it 6 dp above the row,
        // centred horizontally.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        popupWindow.showAsDropDown(anchor, anchor.getWidth() / 2 - width / 2, -height - anchor.getHeight() - DisplayUtils.dpToPx(activity, 6F));

        PopupRegistry.getInstance().register(popupWindow);
    }

    private void copyToClipboard(String content) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the legacy text ClipboardManager, which copies plain text only.
        cmb.setText(content);
        ToastUtil.showToast(activity, "内容已成功复制到粘贴板");
    }
}
