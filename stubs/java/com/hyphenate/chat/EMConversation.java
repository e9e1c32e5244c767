package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Hyphenate IM SDK: one conversation of the in-memory store. It holds every
 * message (its "database"); like the SDK, only the newest page is loaded into memory at first,
 * and loadMoreMsgFromDB loads older pages in front of it.
 */
public class EMConversation {

    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    /** Messages loaded into memory when a conversation is first opened. */
    static final int FIRST_PAGE = 20;

    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> stored = new ArrayList<>();
    /** How many of the newest stored messages are loaded. */
    private int loaded;
    private String extField = "";

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    /** The loaded messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(stored.subList(stored.size() - loaded, stored.size()));
    }

    /** Every stored message, loaded or not. */
    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    /** Loads up to pageSize stored messages older than startMsgId, and gives them oldest first. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int start = indexOf(startMsgId);
        if (start < 0) {
            return new ArrayList<>();
        }
        int from = Math.max(0, start - pageSize);
        loaded = Math.max(loaded, stored.size() - from);
        return new ArrayList<>(stored.subList(from, start));
    }

    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    public synchronized EMMessage getMessage(String msgId) {
        int index = indexOf(msgId);
        return index < 0 ? null : stored.get(index);
    }

    public synchronized void removeMessage(String msgId) {
        int index = indexOf(msgId);
        if (index >= 0) {
            stored.remove(index);
            if (index >= stored.size() + 1 - loaded) {
                loaded--;
            }
        }
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : stored) {
            if (message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()) {
                count++;
            }
        }
        return count;
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }

    /** Adds (or replaces, by id) a message in time order; a new message is loaded at once. */
    synchronized void insert(EMMessage message) {
        int index = indexOf(message.getMsgId());
        if (index >= 0) {
            stored.set(index, message);
            return;
        }
        int at = stored.size();
        while (at > 0 && stored.get(at - 1).getMsgTime() > message.getMsgTime()) {
            at--;
        }
        stored.add(at, message);
        if (at >= stored.size() - 1 - loaded) {
            loaded++;
        }
    }

    /** Opened again: only the newest page is loaded. */
    synchronized void unloadOlder() {
        loaded = Math.min(stored.size(), FIRST_PAGE);
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < stored.size(); i++) {
            if (stored.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }
}
