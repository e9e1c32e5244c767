// Stand-in for the CXIM native IM SDK: a message with its bodies and attributes. A new message is
// sent by the logged-in client's user and stamped now.
package com.ndk.cxim;

import com.ndk.cxim.messageBody.CXIMMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class CXIMMessage {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private String messageId = String.valueOf(NEXT_ID.getAndIncrement());
    private String sendUid = CXIMClient.currentUid();
    private String recvUid;
    private long messageTimestamp = System.currentTimeMillis();
    private CXIMDefines.CXMessagetype messageType;
    private CXIMDefines.CXIMConversationType conversationType;
    private final List<CXIMMessageBody> bodies = new ArrayList<>();
    private final Map<String, Object> attributes = new HashMap<>();

    public String getMessageId() { return messageId; }
    public String getSendUid() { return sendUid; }
    public void setSendUid(String sendUid) { this.sendUid = sendUid; }
    public String getRecvUid() { return recvUid; }
    public void setRecvUid(String recvUid) { this.recvUid = recvUid; }
    public long getMessageTimestamp() { return messageTimestamp; }
    public CXIMDefines.CXMessagetype getMessageType() { return messageType; }
    public void setMessageType(CXIMDefines.CXMessagetype type) { this.messageType = type; }
    public void setConversationType(CXIMDefines.CXIMConversationType type) { this.conversationType = type; }

    public void addBody(CXIMMessageBody body) { bodies.add(body); }

    public CXIMMessageBody[] getMessageBodys() {
        return bodies.toArray(new CXIMMessageBody[0]);
    }

    public void setAttribute(String key, Object value) { attributes.put(key, value); }

    public String getStringAttribute(String key) throws CXIMException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new CXIMException("no attribute " + key);
        }
        return value.toString();
    }

    public boolean getBooleanAttribute(String key) throws CXIMException {
        Object value = attributes.get(key);
        if (!(value instanceof Boolean)) {
            throw new CXIMException("no boolean attribute " + key);
        }
        return (Boolean) value;
    }
}
