package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Hyphenate IM SDK's chat manager. An in-memory store stands for the IM
 * server and every user's device: each user has conversations, keyed by the peer (a single
 * chat) or by the group. A sent message is what the sender's conversation then holds, and a copy
 * of it is what the peer's conversation receives (in a group, every other user holding that
 * group's conversation). Command messages are not stored: they wait in the peer's inbox until
 * the peer is logged in here with a listener. Sending runs on one background thread, as in the
 * SDK, and reports through the message's status callback; it fails when nobody is logged in, the
 * device has no network, or a file body has no file.
 */
public class EMChatManager {

    private final EMClient client;
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();
    private final Map<String, List<EMMessage>> inbox = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "im-sender");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void sendMessage(final EMMessage message) {
        if (message.getFrom() == null) {
            message.setFrom(client.getCurrentUser());
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                deliver(message);
            }
        });
    }

    private void deliver(EMMessage message) {
        int error = 0;
        if (client.getCurrentUser() == null) {
            error = EMError.USER_NOT_LOGIN;
        } else if (!client.isConnected()) {
            error = EMError.SERVER_NOT_REACHABLE;
        } else if (message.getBody() instanceof EMFileMessageBody
                && !new File(String.valueOf(((EMFileMessageBody) message.getBody()).getLocalUrl())).isFile()) {
            error = EMError.FILE_INVALID;
        }
        boolean cmd = message.getType() == EMMessage.Type.CMD;
        if (!cmd) {
            saveMessage(message);
        }
        EMCallBack callback = message.getMessageStatusCallback();
        if (error != 0) {
            message.setStatus(EMMessage.Status.FAIL);
            if (callback != null) {
                callback.onError(error, "send failed: " + error);
            }
            return;
        }
        if (message.getBody() instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            body.setRemoteUrl(new File(body.getLocalUrl()).toURI().toString());
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        List<EMMessage> received = new ArrayList<>();
        for (String peer : peersOf(message)) {
            EMMessage copy = message.copyForPeer();
            if (!cmd) {
                conversationOf(peer, copy, true).insert(copy);
            }
            synchronized (this) {
                List<EMMessage> box = inbox.get(peer);
                if (box == null) {
                    box = new ArrayList<>();
                    inbox.put(peer, box);
                }
                box.add(copy);
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
        deliverPending();
    }

    private synchronized List<String> peersOf(EMMessage message) {
        List<String> peers = new ArrayList<>();
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            peers.add(message.getTo());
            return peers;
        }
        for (Map.Entry<String, Map<String, EMConversation>> user : store.entrySet()) {
            if (!user.getKey().equals(message.getFrom()) && user.getValue().containsKey(message.getTo())) {
                peers.add(user.getKey());
            }
        }
        return peers;
    }

    /** Hands the logged-in user's waiting messages to the listeners, on the main thread. */
    void deliverPending() {
        final List<EMMessage> messages;
        synchronized (this) {
            String user = client.getCurrentUser();
            if (user == null || listeners.isEmpty() || !inbox.containsKey(user)) {
                return;
            }
            messages = inbox.remove(user);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                List<EMMessage> plain = new ArrayList<>();
                List<EMMessage> cmds = new ArrayList<>();
                for (EMMessage message : messages) {
                    (message.getType() == EMMessage.Type.CMD ? cmds : plain).add(message);
                }
                for (EMMessageListener listener : new ArrayList<>(listeners)) {
                    if (!plain.isEmpty()) {
                        listener.onMessageReceived(Collections.unmodifiableList(plain));
                    }
                    if (!cmds.isEmpty()) {
                        listener.onCmdMessageReceived(Collections.unmodifiableList(cmds));
                    }
                }
            }
        });
    }

    /** Tells the peer its message was read: both copies are marked acked. */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        if (client.getCurrentUser() == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        synchronized (this) {
            for (Map<String, EMConversation> conversations : new Map[] {store.get(client.getCurrentUser()), store.get(to)}) {
                if (conversations == null) {
                    continue;
                }
                for (EMConversation conversation : conversations.values()) {
                    EMMessage message = conversation.getMessage(messageId);
                    if (message != null) {
                        message.setAcked(true);
                    }
                }
            }
        }
    }

    /** The stand-in's messages live in memory: an update is already in place. */
    public boolean updateMessage(EMMessage message) {
        return getConversation(conversationIdOf(message, client.getCurrentUser())) != null;
    }

    /** Stores the message in the logged-in user's conversation, as the SDK does for local messages. */
    public void saveMessage(EMMessage message) {
        String owner = message.direct() == EMMessage.Direct.SEND ? message.getFrom() : client.getCurrentUser();
        conversationOf(owner, message, true).insert(message);
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, null, false);
    }

    /**
     * The logged-in user's conversation. Opened with its type (as a chat screen does), only its
     * newest page is loaded, as when the SDK reads a conversation from its database.
     */
    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
            boolean createIfNotExists) {
        Map<String, EMConversation> conversations = conversationsOf(client.getCurrentUser());
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type == null ? EMConversation.EMConversationType.Chat : type);
            conversations.put(id, conversation);
        }
        if (conversation != null && type != null) {
            conversation.unloadOlder();
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new HashMap<>(conversationsOf(client.getCurrentUser()));
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        return conversationsOf(client.getCurrentUser()).remove(id) != null;
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
        deliverPending();
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    private synchronized Map<String, EMConversation> conversationsOf(String user) {
        String key = String.valueOf(user);
        Map<String, EMConversation> conversations = store.get(key);
        if (conversations == null) {
            conversations = new HashMap<>();
            store.put(key, conversations);
        }
        return conversations;
    }

    private synchronized EMConversation conversationOf(String owner, EMMessage message, boolean create) {
        String id = conversationIdOf(message, owner);
        Map<String, EMConversation> conversations = conversationsOf(owner);
        EMConversation conversation = conversations.get(id);
        if (conversation == null && create) {
            conversation = new EMConversation(id, message.getChatType() == EMMessage.ChatType.Chat
                    ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** A group message belongs to the group; a single chat message to the other user. */
    private static String conversationIdOf(EMMessage message, String owner) {
        if (message.getChatType() != EMMessage.ChatType.Chat) {
            return message.getTo();
        }
        return String.valueOf(owner).equals(message.getFrom()) ? message.getTo() : message.getFrom();
    }
}
