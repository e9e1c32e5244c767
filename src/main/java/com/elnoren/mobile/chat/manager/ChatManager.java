package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * The app's calls into the IM client's local store.
 */
public final class ChatManager {

    private ChatManager() {
    }

    /** Keeps a message on this device only, in its conversation. */
    public static void saveMessage(EMMessage message) {
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    public static void deleteConversation(Context context, String conversationId) {
        EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
    }
}
