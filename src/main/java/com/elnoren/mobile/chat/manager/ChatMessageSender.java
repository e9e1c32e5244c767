/*
 * Builds Hyphenate chat messages for one recipient and either sends them or, for some attachments,
 * only stores them locally. sendText, sendTextWithAttachment and most sendAttachment calls all end
 * in sendMessage. It sets the recipient, chat type and in-progress status, compresses image bodies
 * and adds a status callback that tells ChattingActivity on success. It then hands the message to
 * EMClient's chat manager and records an analytics event. Attachments of type 15 whose course
 * status is 1 are never sent: a tip or attachment message with the current user as sender is built
 * and stored through ChatManager.saveMessage. sendAttachments runs sendAttachment over a list.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.BaseContextManager;
import com.elnoren.mobile.image.ImageCompressor;
import com.elnoren.mobile.group.Attachment;
import com.fanzhou.common.JsonHelper;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSender extends BaseContextManager {

    public ChatMessageSender(Context ctx) {
        super(ctx);
    }

    /**
     * Returns true once it reaches the end, so the result does not show delivery, which is
     * reported later through the callback. The chat type is only changed when isGroup is true;
     * otherwise the message keeps the type it was created with.
     */
    public boolean sendMessage(String toId, boolean isGroup, final EMMessage message) {
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setTo(toId);
        message.setStatus(EMMessage.Status.INPROGRESS);
        // Image bodies get their local path replaced with the path that ImageCompressor returns,
        // and this runs on the calling thread before sending.
        if (message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            body.setLocalUrl(ImageCompressor.compress(body.getLocalUrl()));
        }
        // The callback is set before the send is queued, so onSuccess can pass this same message
        // object to ChattingActivity.onMessageSent.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                ChattingActivity.onMessageSent(context, message);
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        // The event is counted for every call, whatever the send turns into.
        MobclickAgent.onEvent(context, "sendMessage");
        return true;
    }

    public void sendText(String toId, boolean isGroup, String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(text);
        message.addBody(body);
        sendMessage(toId, isGroup, message);
    }

    /**
     * The body text is the type label in square brackets; for example, "Image" becomes "[Image]".
     * The attachment JSON goes in the "attachment" attribute. If attachmentJson does not parse,
     * the stack trace is printed and the message is still sent without the attribute.
     */
    public boolean sendTextWithAttachment(String toId, boolean isGroup, String attachmentJson,
            String typeLabel) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("[" + typeLabel + "]");
        try {
            JSONObject obj = new JSONObject(attachmentJson);
            message.setAttribute("attachment", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        return sendMessage(toId, isGroup, message);
    }

    /**
     * 发送单个 Attachment
     */
    public boolean sendAttachment(String toId, boolean isGroup, Attachment attachment) {
        // A null attachment leaves this false.
        boolean flag = false;
        if (null != attachment) {
            // Type 15 splits three ways: a null course returns false; msgStatus 1 takes the
            // local-save path; any other status falls through to the ordinary send below.
            if (attachment.getAttachmentType() == 15) {
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                if (null == attChatCourse) {
                    return flag;
                }
                if (attChatCourse.getMsgStatus() == 1) {
                    EMMessage message = null;
                    // Course type 2 becomes a tip with the title and any subtitle on a second
                    // line, so title "A" and subtitle "B" give "A\nB". Every other type stores the
                    // whole attachment as JSON.
                    if (attChatCourse.getType() == 2) {
                        String title = attChatCourse.getTitle();
                        if (!TextUtils.isEmpty(attChatCourse.getSubTitle())) {
                            title = title + "\n" + attChatCourse.getSubTitle();
                        }
                        message = createTipMessage(toId, title);
                    } else {
                        message = createAttachmentMessage(toId, attachment);
                    }
                    // The message is only saved locally and is not sent through EMClient, yet the
                    // method still reports true.
                    ChatManager.saveMessage(message);
                    return true;
                }
            }
            // The attachment is serialized with JsonHelper and sent as a text message labelled
            // with its type.
            flag = sendTextWithAttachment(toId, isGroup, JsonHelper.getInstance().toJson(attachment),
                    attachment.getTypeLabel());
        }
        return flag;
    }

    /**
     * 创建消息提示
     */
    private EMMessage createTipMessage(String toId, String title) {
        ChatMessageTip tip = new ChatMessageTip();
        tip.setMsg(title);
        // Unlike the other builders, this creates a received message. Its body is a single space,
        // and the tip sits in the "chatMessageTip" attribute. The sender is the current user's
        // uid, and the chat type is always GroupChat, whatever isGroup was.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(" ");
        try {
            JSONObject json = new JSONObject(JsonHelper.getInstance().toJson(tip));
            message.setAttribute("chatMessageTip", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(ApiUrls.getUid(context));
        message.setTo(toId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }

    /**
     * 发送多个 Attachment
     */
    public boolean sendAttachments(String toId, boolean isGroup,
            List<Attachment> attachments) {
        // Returns false for a null or empty list. Otherwise it returns true only if every
        // sendAttachment call returned true. A failure does not stop the later items from being
        // sent.
        boolean flag = true;
        if (null != attachments && !attachments.isEmpty()) {
            for (Attachment attachment : attachments) {
                if (!sendAttachment(toId, isGroup, attachment)) {
                    flag = false;
                }
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Mirrors createTipMessage but as a send-direction message, with a fixed body text and the
     * attachment JSON under "attachment". The chat type is forced to GroupChat and the time is set
     * to now.
     */
    private EMMessage createAttachmentMessage(String toId, Attachment attac) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("欢迎使用");
        try {
            JSONObject json = new JSONObject(JsonHelper.getInstance().toJson(attac));
            message.setAttribute("attachment", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(ApiUrls.getUid(context));
        message.setTo(toId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }
}
