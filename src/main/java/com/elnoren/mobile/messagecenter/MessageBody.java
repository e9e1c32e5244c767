package com.elnoren.mobile.messagecenter;

/**
 * A message's body: JSON whose "content" is the HTML or the link, with the message, category and
 * type it belongs to.
 */
public class MessageBody {
    private int cateId;
    private String msgId;
    private int typeId;
    private String body;

    public int getCateId() { return cateId; }
    public void setCateId(int cateId) { this.cateId = cateId; }
    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public int getTypeId() { return typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
}
