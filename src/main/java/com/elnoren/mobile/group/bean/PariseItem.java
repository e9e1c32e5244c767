/*
 * Holds one praise notice: the praiser's name and picture, the time, a description, the read flag,
 * and one field for each kind of praised content. Those kinds are a group, a note book, a topic, a
 * note, a notice, a special and the replies to each. Every field has only a getter except isRead,
 * so the item is filled from the server's data and only its read state changes afterwards.
 */
package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;

/**
 * One praise the user got: who praised what (resourceType 30001-30008, see PariseAdapter) and whether it is read (isRead 1).
 */
public class PariseItem {

    private int resourceType;
    private String praiserName;
    private String praiserPic;
    /**
     * Kept as the string the server sends; this class does not parse it.
     */
    private String createTime;
    private String desc;
    private int isRead;
    private Group circle;
    private NoteBook notebook;
    private PariseTopic topic;
    private PariseTopicReply topicReply;
    private PariseNote note;
    private PariseNoteReply noteReply;
    private PariseNotice notice;
    private PariseNoticeReply noticeReply;
    private PariseSpecial special;
    private PariseSpecialReply specialReply;

    public int getResourceType() {
        return resourceType;
    }

    public String getPraiserName() {
        return praiserName;
    }

    public String getPraiserPic() {
        return praiserPic;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public int getIsRead() {
        return isRead;
    }

    public Group getCircle() {
        return circle;
    }

    public NoteBook getNotebook() {
        return notebook;
    }

    public PariseTopic getTopic() {
        return topic;
    }

    public PariseTopicReply getTopicReply() {
        return topicReply;
    }

    public PariseNote getNote() {
        return note;
    }

    public PariseNoteReply getNoteReply() {
        return noteReply;
    }

    public PariseNotice getNotice() {
        return notice;
    }

    public PariseNoticeReply getNoticeReply() {
        return noticeReply;
    }

    public PariseSpecial getSpecial() {
        return special;
    }

    public PariseSpecialReply getSpecialReply() {
        return specialReply;
    }

    /**
     * The only setter, so a praise's read state can change locally without building a new item.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
