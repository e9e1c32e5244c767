package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.chat.EMMessage;

/**
 * The app's calls into the IM client's local store.
 */
public final class ChatManager {

    private static ChatManager instance;

    private ChatManager() {
    }

    public static synchronized ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /** Whether the logged-in user is in the group. */
    public boolean hasGroup(String groupId) {
        return EMClient.getInstance().groupManager().getGroup(groupId) != null;
    }

    /** The group as the IM server has it now. */
    public static EMGroup fetchGroup(String groupId) throws HyphenateException {
        return EMClient.getInstance().groupManager().getGroupFromServer(groupId);
    }

    /** Keeps the fetched group on this device: the user is in it. */
    public static void saveGroup(EMGroup group) throws HyphenateException {
        EMClient.getInstance().groupManager().joinGroup(group.getGroupId());
    }

    /** Keeps a message on this device only, in its conversation. */
    public static void saveMessage(EMMessage message) {
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    public static void deleteConversation(Context context, String conversationId) {
        EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
    }
}
