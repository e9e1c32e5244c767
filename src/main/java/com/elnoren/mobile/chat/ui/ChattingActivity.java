/*
 * Runs one conversation screen from creation to teardown. onCreate binds the views and creates the
 * sender and the record controller over the messages list that the adapter also reads. initChat
 * then picks the conversation id and type, opens the conversation on the chat client and registers
 * the message listener. Listener and error callbacks post their UI work through runOnUiThread. A
 * static list of open screens lets onMessageSent reach the right one, and several protected hooks
 * do little or nothing here.
 */
package com.elnoren.mobile.chat.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.chat.ChatMessageItem;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.chat.manager.ChatRecordController;
import com.elnoren.mobile.chat.manager.VoiceRecordManager;
import com.elnoren.mobile.chat.widget.ChatRecordItemView;
import com.elnoren.mobile.chat.manager.ChatGroupHelper;
import com.elnoren.mobile.chat.manager.NoticeTaskRunner;
import com.elnoren.mobile.common.ChatExtraKeys;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.manager.ContactInfoManager;
import com.elnoren.mobile.fanya.ui.ScreenFragment;
import com.elnoren.mobile.live.LaunchLiveActivity;
import com.elnoren.mobile.live.LiveController;
import com.elnoren.mobile.util.PrefsUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.hyphenate.chat.EMGroup;
import android.os.AsyncTask;
import android.os.Handler;
import java.util.concurrent.Executor;
import org.json.JSONArray;
import org.json.JSONObject;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.util.AppConstants;
import com.fanzhou.common.ImageItem;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation screen: a single chat (extra "toChatUsername") or a group chat (extra
 * "imGroupName"). It lists the conversation through ChatRecordController, sends through
 * ChatMessageSender (texts, attachments) and the controller (images), records voice clips through
 * VoiceRecordManager (its timer floats over other screens while a clip records), and hears the
 * messages and commands that reach it. Extra "msgId" scrolls to that message.
 */
public class ChattingActivity extends BaseActivity implements EMCallBack, View.OnClickListener {

    /**
     * The only request code onActivityResult acts on; results for any other code are ignored.
     */
    static final int REQUEST_PICK_IMAGE = 1;

    /** The screens open now, so a message sent elsewhere can reach the one showing it. */
    private static final List<ChattingActivity> OPEN = new ArrayList<>();

    /**
     * The group name in a group chat, the peer's user id otherwise. belongsHere and onMessageSent
     * compare incoming senders or recipients against it.
     */
    public String chatId;
    /**
     * Stays Chat unless initChat finds a non-empty imGroupName extra.
     */
    public EMMessage.ChatType imChatType = EMMessage.ChatType.Chat;
    /** What the conversation is for (extra ChatExtraKeys.EXTRA_CHAT_TYPE): a course group, say. */
    public int chatType;
    /**
     * Null until initChat opens it, and still null if initChat finished the screen for lack of an
     * id.
     */
    public EMConversation conversation;
    /** The first message not read before the screen opened: the new-messages divider goes above it. */
    public String unreadStartMsgId;

    public ChatMessageSender messageSender;
    /**
     * Loads, reloads and scrolls the shared messages list. VoicePlayManager also reaches it
     * through this public field to play the next clip.
     */
    public ChatRecordController messageLoader;
    public BaseAdapter adapter;
    protected VoiceRecordManager voiceRecordManager;

    /**
     * Final and shared with messageLoader and MessageAdapter, so it is only changed in place,
     * never replaced.
     */
    protected final List<ChatMessageItem> messages = new ArrayList<>();
    protected ListView listView;
    private TextView emptyView;
    private TextView moreView;
    private EditText inputView;
    private View voicePanel;
    private TextView voiceTimeView;
    private android.widget.Button voiceButton;
    private android.widget.Button voicePlayButton;
    private android.widget.Button voiceSendButton;

    protected TextView leftTitle;
    protected TextView titleView;
    protected View syncButton;
    protected LiveController liveWindow;
    protected NoticeBanner noticeBanner;
    /** Whether the banner of unviewed activities may show. */
    protected boolean noticeEnabled = true;
    protected final NoticeTaskRunner noticeTaskRunner = new NoticeTaskRunner();
    protected final ChatGroupHelper groupHelper = new ChatGroupHelper();
    /** The lesson screen shown over the chat, stopped when the user leaves it. */
    protected ScreenFragment pptController;
    /**
     * Created along with the activity, so it posts to the main thread's looper.
     */
    protected final Handler handler = new Handler();
    /**
     * The shared AsyncTask pool; showChatName runs its group-name request here.
     */
    protected final Executor taskExecutor = AsyncTask.THREAD_POOL_EXECUTOR;

    /** The banner over the conversation: its text, and the button that closes it. */
    protected static class NoticeBanner {
        public View container;
        public TextView textView;
        public View closeButton;
    }

    /**
     * Registered in initChat and removed in onDestroy; both callbacks hop to the UI thread before
     * touching the list.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> received) {
            for (EMMessage message : received) {
                if (belongsHere(message)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageLoader.reloadAndScrollToBottom();
                        }
                    });
                    // One reload shows the whole batch, so the loop stops at the first message for
                    // this chat. For example, three new messages here cause one reload, not three.
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> received) {
            // Unlike plain messages, every matching command is handled on its own, since each may
            // name a different message.
            for (final EMMessage message : received) {
                if (belongsHere(message)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleCmdMessage(message);
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        // Read before initChat; it defaults to 0 when the extra is absent.
        chatType = getIntent().getIntExtra(ChatExtraKeys.EXTRA_CHAT_TYPE, 0);
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        syncButton = findViewById(R.id.btn_sync);
        liveWindow = (LiveController) findViewById(R.id.live_window);
        noticeBanner = new NoticeBanner();
        noticeBanner.container = findViewById(R.id.vg_notice);
        noticeBanner.textView = (TextView) findViewById(R.id.tv_notice);
        noticeBanner.closeButton = findViewById(R.id.btn_notice_close);
        listView = (ListView) findViewById(R.id.lv_messages);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        inputView = (EditText) findViewById(R.id.et_message);
        // The load-more row is a list header, not an adapter row, so onClick recognises it by
        // identity rather than by view id.
        moreView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_chat_load_more, listView, false);
        moreView.setOnClickListener(this);
        listView.addHeaderView(moreView);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_image).setOnClickListener(this);
        findViewById(R.id.btn_chat_more).setOnClickListener(this);
        voicePanel = findViewById(R.id.vg_voice);
        voiceTimeView = (TextView) findViewById(R.id.tv_voice_time);
        voiceButton = (android.widget.Button) findViewById(R.id.btn_voice);
        voicePlayButton = (android.widget.Button) findViewById(R.id.btn_voice_play);
        voiceSendButton = (android.widget.Button) findViewById(R.id.btn_voice_send);
        voiceButton.setOnClickListener(this);
        voicePlayButton.setOnClickListener(this);
        voiceSendButton.setOnClickListener(this);
        findViewById(R.id.btn_voice_cancel).setOnClickListener(this);
        // A shared instance, so setting the listener replaces any earlier one. The cancel branch
        // in onClick sets it again after release().
        voiceRecordManager = VoiceRecordManager.getInstance(this);
        voiceRecordManager.setListener(recordListener);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        messageSender = new ChatMessageSender(this);
        // Must exist before initChat, which calls setConversation and possibly scrollToMessage on
        // it.
        messageLoader = new ChatRecordController(this, messages);
        messageLoader.setListView(listView);
        initChat();
        OPEN.add(this);
        // Skipped when initChat found no chat id and finished the screen.
        if (conversation != null) {
            loadHistoryMessages();
            showUnfinishedActivityBanner();
        }
    }

    /** Opens the conversation the extras name, as the logged-in user. */
    protected void initChat() {
        String groupName = getIntent().getStringExtra("imGroupName");
        // A non-empty group name wins over toChatUsername and also makes this a group chat.
        if (!TextUtils.isEmpty(groupName)) {
            chatId = groupName;
            imChatType = EMMessage.ChatType.GroupChat;
        } else {
            chatId = getIntent().getStringExtra("toChatUsername");
        }
        // Neither extra gave an id, so the screen closes and conversation stays null.
        if (TextUtils.isEmpty(chatId)) {
            finish();
            return;
        }
        // The raw id shows until showChatName supplies a readable name.
        setTitle(chatId);
        titleView.setText(chatId);
        showChatName();
        EMClient client = EMClient.getInstance();
        String uid = ApiUrls.getUid(this);
        // Logs in as the app's user whenever the client's current user differs, including when it
        // has none.
        if (!uid.equals(client.getCurrentUser())) {
            client.login(uid, "", null);
        }
        // The final true asks the client to create the conversation if it does not exist yet.
        conversation = client.chatManager().getConversation(chatId,
                imChatType == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
                        : EMConversation.EMConversationType.Chat, true);
        // Computed at open, before this screen acknowledges anything, so the divider marks what
        // was unread on entry.
        unreadStartMsgId = firstUnreadMsgId();
        messageLoader.setConversation(conversation);
        client.chatManager().addMessageListener(messageListener);
        String msgId = getIntent().getStringExtra("msgId");
        if (!TextUtils.isEmpty(msgId)) {
            messageLoader.scrollToMessage(msgId);
        }
    }

    /** Titles the chat with the contact's name, or the group chat's name, once it is known. */
    private void showChatName() {
        // A single chat takes its name from ContactInfoManager. A group chat fetches its name over
        // HTTP on taskExecutor.
        if (imChatType == EMMessage.ChatType.Chat) {
            ContactInfoManager.getInstance(this).loadContact(chatId, new ContactInfoManager.OnContactLoadedListener() {
                @Override
                public void onContactLoaded(ContactPersonInfo info) {
                    showTitle(info.getName());
                }
            });
            return;
        }
        final String url = ApiUrls.getChatGroupUrl(chatId);
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = new JSONObject(NetworkUtils.fetchString(url));
                    // Only result 1 carries a name, under msg.groupname. Any other reply, or a
                    // network or parse failure, leaves the id as the title.
                    if (reply.optInt("result") == 1) {
                        final String name = reply.getJSONObject("msg").optString("groupname");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTitle(name);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showTitle(String name) {
        // Empty names are ignored, and a finishing screen is left alone, since the answer may
        // arrive after the user has left.
        if (!TextUtils.isEmpty(name) && !isFinishing()) {
            setTitle(name);
            titleView.setText(name);
        }
    }

    private String firstUnreadMsgId() {
        // Scans in the order getAllMessages returns and stops at the first received message not
        // yet acked. Sent messages never count, and null means nothing was unread.
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()) {
                return message.getMsgId();
            }
        }
        return null;
    }

    private boolean belongsHere(EMMessage message) {
        // In a single chat the conversation is keyed by the other user, the sender. In a group it
        // is keyed by the group, the recipient. For example, a group message from user u1 to group
        // g1 belongs to the screen whose chatId is g1.
        String id = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
        // Before initChat sets chatId, nothing belongs here.
        return chatId != null && chatId.equals(id);
    }

    /** Fills an empty conversation from elsewhere; a plain conversation has nothing more than it holds. */
    protected void loadHistoryMessages() {
    }

    /** The banner of the conversation's unviewed activities; a plain conversation has none. */
    protected void showUnfinishedActivityBanner() {
        // The base class only hides the banner; it loads nothing.
        noticeBanner.container.setVisibility(View.GONE);
    }

    /** A command for this conversation from another user, not an echo of this user's own. */
    protected boolean isValidCmd(EMMessage message) {
        // A command with no sender is rejected. One whose sender equals the client's current user
        // is this user's own and is dropped too.
        return message.getFrom() != null && !message.getFrom().equals(EMClient.getInstance().getCurrentUser());
    }

    public void refreshMessages() {
        messageLoader.reloadAndScrollToBottom();
    }

    /** Lays the conversation out again after a window (a live, a lesson) shows over it. */
    protected void refreshChatLayout() {
        listView.requestLayout();
    }

    public boolean isTeacherRole() {
        return false;
    }

    public void showSyncButton() {
    }

    /** The user a message of this conversation comes from. */
    protected ContactPersonInfo getPersonInfo(String uid) {
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(uid);
        return person;
    }

    /** Keeps the group's description up to date; a plain group keeps its own. */
    protected void updateGroupCourseInfo(EMGroup group) {
    }

    /** The ext the conversation's group is made with. */
    protected String buildChatExtJson() {
        return "";
    }

    /** The form that adds the users to the conversation's group. */
    protected String buildExtWithUids(JSONArray accounts) {
        return "";
    }

    /** Keeps the live this conversation shows, for the live screen to find. */
    protected void saveLiveCourseInfo(String liveJson) {
        PrefsUtils.put(this, "sp_live_info", liveJson);
    }

    /** Leaving the conversation stops the lesson screen shown over it. */
    protected void stopPptOnLeave() {
    }

    /** Starts the lesson again; a plain conversation has none. */
    protected void restartLesson() {
    }

    /** Opens a page in the web viewer, for a result. */
    public void openWebPage(String url, String title, int requestCode) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // The result comes back to onActivityResult, which acts only on REQUEST_PICK_IMAGE.
        startActivityForResult(intent, requestCode);
    }

    /** Watches the live the JSON describes. */
    public void openLiveViewer(String liveJson) {
        Intent intent = new Intent(this, LaunchLiveActivity.class);
        intent.putExtra("method", "live");
        intent.putExtra("liveParams", liveJson);
        startActivity(intent);
    }

    /** A command sent to this conversation: REVOKE_FLAG takes back the message it names. */
    protected void handleCmdMessage(EMMessage message) {
        // Called only from onCmdMessageReceived, so the body is a command body.
        String action = ((EMCmdMessageBody) message.getBody()).action();
        if ("REVOKE_FLAG".equals(action)) {
            // The command names the taken-back message in its msgId attribute. Only the local copy
            // is removed, then the list reloads.
            conversation.removeMessage(message.getStringAttribute("msgId", ""));
            messageLoader.reloadMessages();
        }
    }

    /** A message has reached its peer: the screen showing its conversation lists it. */
    public static void onMessageSent(Context context, final EMMessage message) {
        // Iterates over a copy, so screens opening or closing meanwhile cannot disturb the loop.
        for (final ChattingActivity activity : new ArrayList<>(OPEN)) {
            // Matches by recipient only: the recipient is the group id for group sends and the
            // peer's id for single sends, and either equals chatId.
            if (message.getTo() != null && message.getTo().equals(activity.chatId)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.messageLoader.reloadAndScrollToBottom();
                    }
                });
            }
        }
    }

    public void refreshMessageList() {
        // Shows load-more only while the stored total exceeds what is loaded. For example, 50
        // stored and 20 loaded shows it; 20 of 20 hides it.
        moreView.setVisibility(conversation != null
                && conversation.getAllMsgCount() > conversation.getAllMessages().size() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    public void showEmptyView(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Compared by identity, since the header row has no id of its own in this check.
        if (v == moreView) {
            messageLoader.loadMoreMessages();
        } else if (id == R.id.btn_send) {
            // Trimmed, so whitespace-only input sends nothing and the field keeps its text.
            String text = inputView.getText().toString().trim();
            if (!text.isEmpty()) {
                messageSender.sendText(chatId, imChatType == EMMessage.ChatType.GroupChat, text);
                inputView.setText("");
                messageLoader.reloadAndScrollToBottom();
            }
        } else if (id == R.id.btn_image) {
            Intent intent = new Intent(this, AlbumActivity.class);
            // The album lets the user pick up to nine images in one go.
            intent.putExtra("imgMaxSize", 9);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else if (id == R.id.btn_chat_more) {
            showChatMenu();
        } else if (id == R.id.btn_voice) {
            // The button toggles. In state 1 it stops. Otherwise it checks the permission,
            // initialises the recorder afresh and starts.
            if (voiceRecordManager.getState() == 1) {
                voiceRecordManager.stopRecording();
            } else if (!VoiceRecordManager.checkRecordPermission()) {
                ToastUtil.showToast(this, R.string.recording_without_permission);
            } else {
                voiceRecordManager.initRecorder();
                voiceRecordManager.startRecording();
            }
        } else if (id == R.id.btn_voice_play) {
            // Only states 3 and 2 react; in any other state the play button does nothing.
            if (voiceRecordManager.getState() == 3) {
                voiceRecordManager.stopPlayback();
            } else if (voiceRecordManager.getState() == 2) {
                voiceRecordManager.startPlayback();
            }
        } else if (id == R.id.btn_voice_send) {
            voiceRecordManager.upload();
        } else if (id == R.id.btn_voice_cancel) {
            // A running recording is stopped before release. The listener is then set again and
            // the panel hidden.
            if (voiceRecordManager.getState() == 1) {
                voiceRecordManager.stopRecording();
            }
            voiceRecordManager.release();
            voiceRecordManager.setListener(recordListener);
            showVoicePanel(false);
        }
    }

    /**
     * Whether the panel opens or closes, the labels and the send button return to their idle
     * values.
     */
    private void showVoicePanel(boolean show) {
        voicePanel.setVisibility(show ? View.VISIBLE : View.GONE);
        voiceButton.setText(R.string.chat_voice);
        voicePlayButton.setText(R.string.chat_voice_play);
        voiceSendButton.setEnabled(true);
    }

    private final VoiceRecordManager.RecordListener recordListener = new VoiceRecordManager.RecordListener() {
        @Override
        public void onRecordStart() {
            showVoicePanel(true);
            voiceButton.setText(R.string.chat_voice_stop);
            voicePlayButton.setEnabled(false);
            voiceSendButton.setEnabled(false);
        }

        @Override
        public void onRecordProgress(long duration) {
            // Minutes and zero-padded seconds from milliseconds. For example, 75500 ms gives
            // 75500/60000 = 1 and 75500/1000 % 60 = 15, shown as 1:15.
            voiceTimeView.setText(String.format(java.util.Locale.US, "%d:%02d", duration / 60000, duration / 1000 % 60));
        }

        @Override
        public void onAttachmentReady(Attachment attachment) {
            // The panel closes first. The clip goes out as an attachment message, and the list
            // reloads to show it.
            showVoicePanel(false);
            messageSender.sendAttachment(chatId, imChatType == EMMessage.ChatType.GroupChat, attachment);
            messageLoader.reloadAndScrollToBottom();
        }

        @Override
        public void onRecordStop() {
            voiceButton.setText(R.string.chat_voice);
            voicePlayButton.setEnabled(true);
            voiceSendButton.setEnabled(true);
        }

        @Override
        public void onRecordFailed() {
            showVoicePanel(false);
        }

        @Override
        public void onUploadStart() {
            voiceSendButton.setEnabled(false);
        }

        @Override
        public void onUploadFailed() {
            voiceSendButton.setEnabled(true);
        }

        @Override
        public void onPlayStart() {
            voicePlayButton.setText(R.string.chat_voice_playing);
        }

        @Override
        public void onPlayComplete() {
            voicePlayButton.setText(R.string.chat_voice_play);
        }

        @Override
        public void onFloatViewClick() {
            // Reopens this same class, subclasses included, with the original extras. It starts
            // from the application context, so FLAG_ACTIVITY_NEW_TASK is required, and
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
            Intent intent = new Intent(ChattingActivity.this, ChattingActivity.this.getClass());
            intent.putExtras(getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Back on screen, so the floating timer shown by onStop is removed.
        voiceRecordManager.removeFloatView();
    }

    /** Leaving the screen while a clip records: its timer floats over what comes next. */
    @Override
    protected void onStop() {
        super.onStop();
        // A finishing screen gets no float; onDestroy stops the recording instead.
        if (voiceRecordManager.getState() == 1 && !isFinishing()) {
            voiceRecordManager.showFloatView();
        }
    }

    private void showChatMenu() {
        new AlertDialog.Builder(this)
                .setItems(new String[] {getString(R.string.chat_revoke_sent)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The menu has one item, so which is always 0 and goes unchecked.
                        messageLoader.revokeSentMessages(true);
                    }
                }).show();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request, or no data: nothing to send.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Each picked image becomes its own image message. Its isUploadOriginal flag goes along to
        // the controller's sendMessage.
        List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
        if (images == null) {
            return;
        }
        for (ImageItem image : images) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
            message.addBody(new EMImageMessageBody(new File(image.getImagePath())));
            message.setTo(chatId);
            message.setChatType(imChatType);
            messageLoader.sendMessage(message, image.isUploadOriginal());
        }
    }

    /** The menu of one message: copy its text, or delete it from this device. */
    public void showMessageMenu(View view, final EMMessage message, Attachment attachment) {
        // Only a text message without an attachment offers copy, so the item list changes length
        // with it.
        final boolean text = message.getType() == EMMessage.Type.TXT && attachment == null;
        String[] items = text ? new String[] {getString(R.string.chat_copy), getString(R.string.chat_delete)}
                : new String[] {getString(R.string.chat_delete)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For text, index 0 copies and index 1 deletes. For other messages the lone delete
                // item is index 0, and text is false, so it falls to the else branch.
                if (text && which == 0) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("message",
                            ((EMTextMessageBody) message.getBody()).getMessage()));
                } else {
                    conversation.removeMessage(message.getMsgId());
                    messageLoader.reloadMessages();
                }
            }
        }).show();
    }

    /** Shows an address tapped in a message in a map app. */
    public void openAddress(String address) {
        // A standard geo URI with the 0,0 position and the encoded address as the search query,
        // handed to any app that views it.
        startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:0,0?q=" + android.net.Uri.encode(address))));
    }

    /** Opens the info screen of the user an id in a message names. */
    public void openById(String id) {
        // An implicit action built from the package name; the uid extra names the user.
        Intent intent = new Intent(AppConstants.PACKAGE_NAME + ".LoginInfoActivity");
        intent.putExtra("uid", id);
        startActivity(intent);
    }

    @Override
    public void onSuccess() {
    }

    /** A send failed: 602 means the user is no longer in the group. */
    @Override
    public void onError(final int code, String error) {
        // runOnUiThread lets this be called from any thread, while the toast itself runs on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(ChattingActivity.this, code == EMError.GROUP_NOT_JOINED
                        ? getString(R.string.chat_not_in_group) : getString(R.string.chat_send_failed));
            }
        });
    }

    @Override
    public void onProgress(int progress, String status) {
    }

    @Override
    protected void onDestroy() {
        // Removed first, so onMessageSent cannot reach a screen that is being torn down.
        OPEN.remove(this);
        // A recording still in state 1 is stopped before the shared manager is released.
        if (voiceRecordManager.getState() == 1) {
            voiceRecordManager.stopRecording();
        }
        voiceRecordManager.release();
        // Unregistering stops the client from calling into this destroyed screen.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public ChatMessageItem getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever messages reload or older ones are
            // prepended.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The header is served apart from this adapter, so any recycled view here is one
            // inflated from item_chat_record below and the cast holds.
            ChatRecordItemView view = (ChatRecordItemView) convertView;
            if (view == null) {
                view = (ChatRecordItemView) LayoutInflater.from(ChattingActivity.this)
                        .inflate(R.layout.item_chat_record, parent, false);
            }
            view.bind(getItem(position));
            return view;
        }
    }
}
