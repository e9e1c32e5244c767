/*
 * Copies the command message's sender, recipient, chat type and time onto a new received text
 * message with an empty body, and stores the tip as JSON in its chatMessageTip attribute.
 */
package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.fanzhou.common.JsonHelper;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/** Makes the local message that shows a tip in the conversation a command came to. */
public final class MessageTipBuilder {

    private MessageTipBuilder() {
    }

    public static EMMessage build(EMMessage cmd, ChatMessageTip tip) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(""));
        message.setFrom(cmd.getFrom());
        message.setTo(cmd.getTo());
        message.setChatType(cmd.getChatType());
        // The tip is dated with the command's own timestamp, not the current time.
        message.setMsgTime(cmd.getMsgTime());
        message.setAcked(true);
        message.setAttribute("chatMessageTip", JsonHelper.getInstance().toJson(tip));
        return message;
    }
}
