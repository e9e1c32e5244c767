package com.elnoren.mobile.chat.util;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Makes the local messages the chat keeps for itself.
 */
public final class MessageFactory {

    /** Marks a placeholder: a message that keeps a group conversation alive and is never listed. */
    private static final String PLACEHOLDER = "placeholder";

    private MessageFactory() {
    }

    /** An empty group message that only holds the conversation's place; the caller addresses it. */
    public static EMMessage createPlaceholder() {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(""));
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setStatus(EMMessage.Status.SUCCESS);
        message.setAcked(true);
        message.setAttribute(PLACEHOLDER, true);
        return message;
    }

    public static boolean isPlaceholder(EMMessage message) {
        return message.getBooleanAttribute(PLACEHOLDER, false);
    }
}
