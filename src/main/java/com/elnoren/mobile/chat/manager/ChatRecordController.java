/*
 * Keeps a ChattingActivity's list of ChatMessageItem rows in step with a Hyphenate EMConversation
 * and controls the ListView position. Each reload rebuilds the rows with buildChatItems, normally
 * on a background executor, and posts them to the handler. The rebuild sorts by time, sends read
 * acks, decides which rows show a time and drops nearby duplicates. The handler's MSG_UPDATE_LIST
 * replaces the shared list in place and refreshes the activity; scroll or selection messages
 * queued after it run once the new rows are applied. Older history is paged from the database 20
 * messages at a time, anchored on the conversation's first loaded message. setConversation must be
 * called before the reload, paging or send methods, and setListView before any scroll message is
 * handled.
 */
package com.elnoren.mobile.chat.manager;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ChatMessageItem;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.util.MessageFactory;
import com.elnoren.mobile.common.BaseContextManager;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.image.ImageCompressor;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

public class ChatRecordController extends BaseContextManager {

    /**
     * These are the "what" codes the handler switches on; MSG_TOAST is handled but nothing in this
     * class posts it.
     */
    private static final int MSG_UPDATE_LIST = 0;
    private static final int MSG_SCROLL_BOTTOM = 1;
    private static final int MSG_SELECT_POSITION = 2;
    private static final int MSG_TOAST = 3;
    private static final int MSG_SCROLL_TO_ID = 4;

    /**
     * A row shows its time when more than 60 000 ms have passed since the previous kept row.
     */
    private static final long TIME_GAP_MS = 60 * 1000;

    /**
     * Static, so every controller instance queues its background rebuilds on this same executor.
     */
    private static Executor executor = ExecutorProvider.newExecutor();

    private ListView listView;
    /**
     * This list is shared with the activity and is only changed in place (clear and addAll), so
     * the activity's reference to it stays valid.
     */
    private List<ChatMessageItem> messages;
    private ChattingActivity activity;

    private EMConversation conversation;

    /**
     * Holds the row count before the latest update. MSG_SELECT_POSITION uses it to keep the same
     * old row in view after older rows are added above.
     */
    private int previousSize = 0;
    /**
     * This is the activity itself; it receives send errors from MessageSendCallback.
     */
    private EMCallBack callback;

    /**
     * When true, buildChatItems inserts an extra tip row at index 1.
     */
    private boolean peerNotInstalled = false;

    public ChatRecordController(ChattingActivity activity, List<ChatMessageItem> messages) {
        super(activity);
        this.activity = activity;
        this.messages = messages;
        this.callback = activity;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Rows are built at once on the calling thread so the list is filled straight away. A first
     * fill then scrolls to the bottom, and later fills only reload; both rebuild again in the
     * background.
     */
    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
        int oldCount = messages.size();
        List<ChatMessageItem> newMessages = buildChatItems(conversation.getAllMessages());
        messages.clear();
        messages.addAll(newMessages);
        if (oldCount == 0) {
            reloadAndScrollToBottom();
        } else {
            reloadMessages();
        }
    }

    public List<ChatMessageItem> getMessages() {
        return messages;
    }

    /**
     * Skips the call while an update is already waiting in the handler queue, so a burst of
     * reloads collapses into one. It does not see rebuilds that are still running and have not
     * posted yet.
     */
    public void reloadMessages() {
        if (!handler.hasMessages(MSG_UPDATE_LIST)) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    List<ChatMessageItem> list = buildChatItems(conversation.getAllMessages());
                    Message msg = handler.obtainMessage(MSG_UPDATE_LIST, list);
                    handler.sendMessage(msg);
                }
            });
        }
    }

    public void reloadAndScrollToBottom() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<ChatMessageItem> list = buildChatItems(conversation.getAllMessages());
                handler.sendMessage(handler.obtainMessage(MSG_UPDATE_LIST, list));
                // The scroll is posted 200 ms after the update, so it is handled once the new list
                // is in place.
                handler.sendEmptyMessageDelayed(MSG_SCROLL_BOTTOM, 200);
            }
        });
    }

    public void loadMoreMessages() {
        loadMessages(false);
    }

    /**
     * First pulls up to 20 messages older than the oldest loaded one from the database, on the
     * calling thread. If that throws, the conversation is deleted and the activity closed. When
     * scrollToBottom is false, MSG_SELECT_POSITION keeps the view still: going from 30 rows to 50
     * selects row 20, the row that was on top before.
     */
    public void loadMessages(final boolean scrollToBottom) {
        if (conversation.getAllMsgCount() > 0) {
            EMMessage msg = getFirstMessage();
            if (msg == null) {
                return;
            }
            try {
                conversation.loadMoreMsgFromDB(msg.getMsgId(), 20);
            } catch (Exception e) {
                ChatManager.deleteConversation(context, conversation.conversationId());
                activity.finish();
                e.printStackTrace();
            }
        }

        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<ChatMessageItem> list = buildChatItems(conversation.getAllMessages());
                handler.sendMessage(handler.obtainMessage(MSG_UPDATE_LIST, list));
                if (scrollToBottom) {
                    handler.sendMessage(handler.obtainMessage(MSG_SCROLL_BOTTOM));
                } else {
                    handler.sendEmptyMessage(MSG_SELECT_POSITION);
                }
            }
        });
    }

    /**
     * Looks in the current rows first. If the id is not there, it pages older messages from the
     * database 20 at a time on the calling thread until the id appears, a page comes back empty or
     * there is no first message. It then rebuilds and queues the update, a selection and the
     * scroll to the id, in that order.
     */
    public void scrollToMessage(final String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }

        // 先查当前列表
        int position = -1;
        for (int i = 0; i < messages.size(); i++) {
            EMMessage msg = messages.get(i).message;
            if (msg != null && msgId.equals(msg.getMsgId())) {
                position = i;
                break;
            }
        }

        // 再查数据库
        boolean exists = position >= 0;
        // Each pass anchors the next page on the conversation's current first message.
        while (!exists) {
            EMMessage firstMsg = getFirstMessage();
            if (firstMsg == null) {
                break;
            }
            List<EMMessage> moreMessages = conversation.loadMoreMsgFromDB(firstMsg.getMsgId(), 20);
            if (moreMessages == null || moreMessages.isEmpty()) {
                break;
            }
            for (EMMessage msg : moreMessages) {
                if (msgId.equals(msg.getMsgId())) {
                    exists = true;
                    break;
                }
            }
        }

        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<ChatMessageItem> list = buildChatItems(conversation.getAllMessages());
                // Runs after an open's reload (one executor), so its scroll to the bottom is dropped.
                handler.removeMessages(MSG_SCROLL_BOTTOM);
                handler.sendMessage(handler.obtainMessage(MSG_UPDATE_LIST, list));
                handler.sendEmptyMessage(MSG_SELECT_POSITION);
                Message msg = new Message();
                msg.what = MSG_SCROLL_TO_ID;
                msg.obj = msgId;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 从锚点消息往更早的消息查找,锚点计为第1条,返回第offset条消息的msgId,如果找不到,返回null
     */
    public String getMsgIdAtOffset(String anchorMsgId, int offset) {
        if (TextUtils.isEmpty(anchorMsgId)) {
            return null;
        }

        // The number of passes grows with the offset: offset 45 gives 45/20 + 2 = 4, which is the
        // loaded list plus up to three database pages.
        int loopCnt = offset / 20 + 2;
        int startIndex = -1;
        String result = null;
        // This local list of raw EMMessage objects hides the field of the same name for the rest
        // of the method.
        List<EMMessage> messages = conversation.getAllMessages();
        if (messages.isEmpty()) {
            return null;
        }

        for (int i = 0; i < loopCnt; i++) {
            if (messages.isEmpty()) {
                break;
            }
            // Each page is scanned from newest to oldest. startIndex carries across pages, so
            // counting goes on into the older page; with offset 3, the anchor counts 1, the next
            // older message 2, and the one after that is returned.
            for (int j = messages.size() - 1; j >= 0; j--) {
                EMMessage msg = messages.get(j);
                if (msg == null) {
                    continue;
                }
                if (startIndex >= 0) {
                    if (++startIndex == offset) {
                        result = msg.getMsgId();
                        break;
                    }
                } else if (anchorMsgId.equals(msg.getMsgId())) {
                    startIndex = 1;
                }
            }
            if (!TextUtils.isEmpty(result)) {
                break;
            }
            // The list returned for the 20 messages before the oldest one in this page becomes the
            // next page to scan.
            messages = conversation.loadMoreMsgFromDB(messages.get(0).getMsgId(), 20);
        }
        return result;
    }

    /**
     * 只在当前列表中查询
     */
    private void scrollToMsgId(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        // ListView positions count header views, so with one header, row 4 scrolls to position 5.
        for (int i = 0; i < messages.size(); i++) {
            EMMessage msg = messages.get(i).message;
            if (msg != null && msgId.equals(msg.getMsgId())) {
                listView.smoothScrollToPosition(i + listView.getHeaderViewsCount());
                break;
            }
        }
    }

    /**
     * Sorts a copy, so the conversation's own list keeps its order.
     */
    private List<ChatMessageItem> buildChatItems(List<EMMessage> conversationMessages) {
        // Local to each build so every build starts without a previous time.
        long lastMsgTime = 0;
        List<ChatMessageItem> result = new ArrayList<ChatMessageItem>();
        List<EMMessage> messages = new ArrayList<>(conversationMessages);
        sortByTime(messages);

        // 把对方发送的所有未读消息确认已读,从后往前遍历

        boolean needAck = false;
        // Group messages are skipped. Going from newest to oldest, once a received message or an
        // acked sent message has been seen, every older non-voice sent message is marked acked
        // locally. Unacked received non-voice messages get a read ack sent.
        for (int i = messages.size() - 1; i >= 0; i--) {
            EMMessage msg = messages.get(i);
            if (msg.getChatType() == EMMessage.ChatType.GroupChat) {
                continue;
            }
            if (msg.direct() == EMMessage.Direct.SEND) {
                if (needAck && msg.getType() != EMMessage.Type.VOICE) {
                    // 后面一条是ack的,那前面应该也是已读相关
                    msg.setAcked(true);
                    continue;
                }
                if (msg.isAcked()) {
                    needAck = true;
                }
            } else {
                // 对方发的
                needAck = true;
                if (!msg.isAcked() && msg.getType() != EMMessage.Type.VOICE) {
                    try {
                        EMClient.getInstance().chatManager().ackMessageRead(msg.getFrom(), msg.getMsgId());
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 计算一天开始的时间
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayStart = calendar.getTimeInMillis();

        // Only the first message after midnight in each build becomes the today divider and shows
        // its time.
        boolean todayDivider = false;
        for (EMMessage msg : messages) {
            if (MessageFactory.isPlaceholder(msg)) {
                continue;
            }
            ChatMessageItem item = new ChatMessageItem();
            item.message = msg;
            if (!todayDivider && msg.getMsgTime() > todayStart) {
                // 到今天了
                item.isTodayFirst = item.showTime = true;
                todayDivider = true;
            } else if (lastMsgTime == 0 || lastMsgTime > msg.getMsgTime()
                    || msg.getMsgTime() - lastMsgTime > TIME_GAP_MS) {
                // 时间跨度比较大
                item.showTime = true;
            } else {
                // 紧凑地更近的两条消息,不显示时间戳
                item.showTime = false;
            }

            // 添加未读提示
            if (msg.getMsgId().equals(activity.unreadStartMsgId)) {
                item.tip2 = "--------------以下为新消息--------------";
            }

            // 往前遍历，避免加相同的消息
            boolean same = false;
            int tryTimes = 0;
            // Only the last five added rows are checked, so a repeated id further back is kept.
            for (int i = result.size() - 1; i >= 0; i--) {
                tryTimes++;
                if (tryTimes > 5) {
                    // 比较5条
                    break;
                }
                if (TextUtils.equals(result.get(i).message.getMsgId(), msg.getMsgId())) {
                    same = true;
                    break;
                }
            }
            // Sent FILE messages are dropped; received files and every other type are kept.
            if (!same && (msg.getType() != EMMessage.Type.FILE || msg.direct() == EMMessage.Direct.RECEIVE)) {
                result.add(item);
                lastMsgTime = msg.getMsgTime();
            }
        }

        // The tip goes after the first row; with a single row it ends up last.
        if (peerNotInstalled && !result.isEmpty()) {
            ChatMessageItem item = new ChatMessageItem();
            item.tip = "对方未安装客户端，已经发送邀请";
            result.add(1, item);
        }

        return result;
    }

    private void sortByTime(List<EMMessage> messages) {
        Comparator<EMMessage> comparator = new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage lhs, EMMessage rhs) {
                // Ascending by msgTime. Collections.sort is stable, so messages with equal times
                // keep their conversation order.
                return lhs.getMsgTime() == rhs.getMsgTime() ? 0
                        : (lhs.getMsgTime() < rhs.getMsgTime() ? -1 : 1);
            }
        };
        // This property asks java.util.Arrays for its legacy merge sort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(messages, comparator);
    }

    private void openImageViewer(int position, ArrayList<TopicImage> images) {
        if (ImageLoader2.isFinishing(activity)) {
            return;
        }
        TopicImageViewerActivity.start(activity, images, position, false);
    }

    /**
     * Collects image rows with a non-empty URL from a copy of the rows. curIndex is the clicked
     * image's place among them, or 0 if it is not found. The viewer is opened through the handler
     * so it starts on the handler's thread.
     */
    public void viewImage(EMMessage message) {
        final ArrayList<TopicImage> images = new ArrayList<>();
        List<ChatMessageItem> list = new ArrayList<>(messages);
        TopicImage image;
        int curIndex = 0;
        for (ChatMessageItem item : list) {
            EMMessage msg = item.message;
            if (msg != null && msg.getType() == EMMessage.Type.IMAGE) {
                image = toTopicImage(msg);
                if (image == null || TextUtils.isEmpty(image.getImgUrl())) {
                    continue;
                }
                if (message.getMsgId().equals(msg.getMsgId())) {
                    curIndex = images.size();
                }
                images.add(image);
            }
        }
        final int index = curIndex;

        handler.post(new Runnable() {
            @Override
            public void run() {
                openImageViewer(index, images);
            }
        });
    }

    /**
     * Uses the local file when its path is set and the file exists, and the remote URL otherwise.
     * Returns null for non-image messages.
     */
    private TopicImage toTopicImage(EMMessage message) {
        TopicImage image = null;
        if (message.getType() == EMMessage.Type.IMAGE) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            String localUrl = body.getLocalUrl();
            image = new TopicImage();
            if (!TextUtils.isEmpty(localUrl)) {
                if (new File(localUrl).exists()) {
                    image.setImgUrl(localUrl);
                } else {
                    image.setImgUrl(body.getRemoteUrl());
                }
            } else {
                image.setImgUrl(body.getRemoteUrl());
            }
        }

        return image;
    }

    /**
     * Images are compressed on DEFAULT_EXECUTOR unless realPic is set, and a compression failure
     * keeps the original path. The send itself happens in onPostExecute. A send that throws marks
     * the message FAIL. In both branches the list is reloaded and scrolled so the in-progress row
     * appears.
     */
    public void sendMessage(final EMMessage message, final boolean realPic) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getBody() instanceof EMImageMessageBody) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                    if (!realPic) {
                        String path;
                        try {
                            path = ImageCompressor.compress(body.getLocalUrl());
                        } catch (Exception e) {
                            path = body.getLocalUrl();
                            e.printStackTrace();
                        }
                        body.setLocalUrl(path);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    try {
                        message.setMessageStatusCallback(new MessageSendCallback(message));
                        EMClient.getInstance().chatManager().sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.setStatus(EMMessage.Status.FAIL);
                    }
                    reloadAndScrollToBottom();
                }
            }.executeOnExecutor(ExecutorProvider.DEFAULT_EXECUTOR);
        } else {
            try {
                message.setMessageStatusCallback(new MessageSendCallback(message));
                EMClient.getInstance().chatManager().sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                message.setStatus(EMMessage.Status.FAIL);
            }
            reloadAndScrollToBottom();
        }
    }

    private class MessageSendCallback implements EMCallBack {
        private EMMessage message;

        public MessageSendCallback(EMMessage message) {
            this.message = message;
        }

        /**
         * Reloads the rows, writes the message's new state back through updateMessage and tells
         * ChattingActivity.
         */
        @Override
        public void onSuccess() {
            reloadMessages();
            EMClient.getInstance().chatManager().updateMessage(message);
            ChattingActivity.onMessageSent(context, message);
        }

        @Override
        public void onError(int code, String error) {
            // The reload runs 1 s after the error. Code 602 is passed to the activity unchanged;
            // any other code is reported as 21.
            Log.d("ChatRecordAdapter", "send message error!code=" + code + ";message:" + error);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadMessages();
                }
            }, 1000);
            if (callback != null) {
                if (code == 602) {
                    callback.onError(code, error);
                } else {
                    callback.onError(21, error);
                }
            }
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    }

    /**
     * Plays the first received, unlistened voice message found after currentMsgId in the current
     * rows. If the id is not in the list, nothing plays.
     */
    public void playNextUnlistenedVoice(String currentMsgId) {
        if (messages == null || TextUtils.isEmpty(currentMsgId)) {
            return;
        }
        boolean start = false;
        for (ChatMessageItem item : messages) {
            EMMessage msg = item.message;
            if (msg == null) {
                continue;
            }
            if (start) {
                if (msg.getType() == EMMessage.Type.VOICE
                        && msg.direct() == EMMessage.Direct.RECEIVE
                        && !msg.isListened()) {
                    VoicePlayManager.play(activity, msg);
                    break;
                }
            } else if (currentMsgId.equals(msg.getMsgId())) {
                start = true;
            }
        }
    }

    public void setPeerNotInstalled(boolean peerNotInstalled) {
        this.peerNotInstalled = peerNotInstalled;
    }

    /**
     * Returns the first message in the conversation's loaded list; paging uses it as its anchor.
     * Returns null when none are loaded.
     */
    private EMMessage getFirstMessage() {
        List<EMMessage> messages = conversation.getAllMessages();
        if (messages.size() > 0) {
            return messages.get(0);
        }
        return null;
    }

    /**
     * Walks the loaded messages on the thread pool, sleeping 50 ms for each one, received messages
     * included; 100 messages therefore take at least 5 s. Each sent message is published to the
     * main thread, where its revoke command is sent.
     */
    public void revokeSentMessages(final boolean localOnly) {
        new AsyncTask<Void, EMMessage, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (EMMessage msg : conversation.getAllMessages()) {
                    SystemClock.sleep(50);
                    if (msg.direct() == EMMessage.Direct.SEND) {
                        publishProgress(msg);
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(EMMessage... msgs) {
                EMMessage msg = msgs[0];
                sendRevokeCommand(msg, localOnly);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendRevokeCommand(final EMMessage message, final boolean removeLocal) {
        // A CMD message with action "REVOKE_FLAG", the original chat type and recipient, and the
        // revoked message's id in the "msgId" attribute. On success the message is optionally
        // removed locally and the rows are reloaded; on failure a toast is posted to the handler.
        EMMessage revokeMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        revokeMessage.setChatType(message.getChatType());
        EMCmdMessageBody messageBody = new EMCmdMessageBody("REVOKE_FLAG");
        revokeMessage.addBody(messageBody);
        revokeMessage.setTo(message.getTo());
        revokeMessage.setAttribute("msgId", message.getMsgId());
        revokeMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                if (removeLocal) {
                    removeLocalMessage(message);
                }
                reloadMessages();
            }

            @Override
            public void onError(int i, String s) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, "消息撤回失败!请重试");
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(revokeMessage);
    }

    private void removeLocalMessage(EMMessage message) {
        conversation.removeMessage(message.getMsgId());
        // After removing the message, only group chats with at most one message left go further. A
        // remaining real message ends the method. A remaining placeholder deletes the
        // conversation, and then a new placeholder is saved, as it is when nothing remains. The
        // placeholder keeps the revoked message's time, comes from the current user and is
        // addressed to the group.
        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
            return;
        }
        if (conversation.getAllMsgCount() > 1) {
            return;
        }
        EMMessage lastMsg = conversation.getLastMessage();
        long msgTime = message.getMsgTime();
        if (lastMsg != null) {
            if (!MessageFactory.isPlaceholder(lastMsg)) {
                return;
            } else {
                ChatManager.deleteConversation(context, message.getTo());
            }
        }
        EMMessage newMessage = MessageFactory.createPlaceholder();
        newMessage.setMsgTime(msgTime);
        newMessage.setFrom(ApiUrls.getUid(context));
        newMessage.setTo(message.getTo());
        ChatManager.saveMessage(newMessage);
    }

    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * controller.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_UPDATE_LIST:
                    updateList((List<ChatMessageItem>) message.obj);
                    break;
                case MSG_SCROLL_BOTTOM:
                    if (messages.size() > 0) {
                        // Selecting the adapter count jumps to the end, and the smooth scroll then
                        // settles there.
                        listView.setSelection(listView.getAdapter().getCount());
                        listView.smoothScrollToPosition(listView.getAdapter().getCount());
                    }
                    break;
                case MSG_SELECT_POSITION:
                    // Every MSG_SELECT_POSITION posted here leaves arg1 at 0, so the position
                    // comes from the size difference. When previousSize is 0, it selects the top.
                    int pos = message.arg1;
                    if (pos <= 0) {
                        pos = previousSize == 0 ? 0 : messages.size() - previousSize;
                    }
                    listView.setSelection(pos >= 0 ? pos : 0);
                    break;
                case MSG_TOAST:
                    ToastUtil.showToast(listView.getContext(), (String) message.obj);
                    break;
                case MSG_SCROLL_TO_ID:
                    String msgId = (String) message.obj;
                    scrollToMsgId(msgId);
                    break;
            }
        }

        private void updateList(List<ChatMessageItem> list) {
            if (list != null) {
                // The old size is saved before the list is replaced, because MSG_SELECT_POSITION
                // needs it afterwards.
                previousSize = messages.size();
                messages.clear();
                messages.addAll(list);
                activity.refreshMessageList();
                activity.showEmptyView(messages.isEmpty());
            }
        }
    };

    /**
     * A caller already off the main thread runs the work immediately on its own thread; a caller
     * on the main thread has it queued on the shared executor.
     */
    private void runInBackground(final Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run();
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    runnable.run();
                    return null;
                }
            }.executeOnExecutor(executor);
        }
    }
}
