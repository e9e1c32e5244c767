/*
 * Extends Note with the writer's details and the server's counts for one row of a note list. It
 * parcels Note's fields first and then its own, in the same order in both directions.
 * convertFromNote builds an entry from a locally stored Note with the extra fields left at their
 * defaults. praiseing is kept out of the parcel, so it lives only in one in-memory copy.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note as a note list carries it: the note with its writer and what the server counts for it
 * (praises, replies, reads) and whether the reader praised it.
 */
public class NoteInfo extends Note {

    private String createrId;
    private String createrName;
    private String createrPic;
    private String createrPuid;
    private String notebookName;
    /**
     * Whether the reader has praised the note, as an int flag.
     */
    private int isPraise;
    private int praise_count;
    private int reply_count;
    private int readCount;
    private int readPersonCount;
    private int userAuth;
    /**
     * Not written by writeToParcel and not read by the parcel constructor, so a copy rebuilt from
     * a parcel starts at false. Being transient also keeps it out of Java serialization.
     */
    private transient boolean praiseing;

    public NoteInfo() {
    }

    /**
     * super(in) must come first because writeToParcel writes Note's fields before this class's.
     * The reads below then follow writeToParcel's order field for field.
     */
    protected NoteInfo(Parcel in) {
        super(in);
        createrId = in.readString();
        createrName = in.readString();
        createrPic = in.readString();
        createrPuid = in.readString();
        notebookName = in.readString();
        isPraise = in.readInt();
        praise_count = in.readInt();
        reply_count = in.readInt();
        readCount = in.readInt();
        readPersonCount = in.readInt();
        userAuth = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written before this class's fields so that the parcel constructor, which calls super(in)
        // first, finds Note's fields at the front.
        super.writeToParcel(dest, flags);
        dest.writeString(createrId);
        dest.writeString(createrName);
        dest.writeString(createrPic);
        dest.writeString(createrPuid);
        dest.writeString(notebookName);
        dest.writeInt(isPraise);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeInt(readCount);
        dest.writeInt(readPersonCount);
        dest.writeInt(userAuth);
    }

    /**
     * Declared on this class so that a parcel written by a NoteInfo is rebuilt as a NoteInfo with
     * its extra fields, rather than as a plain Note.
     */
    public static final Parcelable.Creator<NoteInfo> CREATOR = new Parcelable.Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };

    /** A list entry for a note of the device's store, with no server counts yet. */
    public static NoteInfo convertFromNote(Note note) {
        // Only the nine fields set below are copied. The writer's fields stay null, and the
        // counts, isPraise and userAuth stay 0, until the server's data fills them.
        NoteInfo info = new NoteInfo();
        info.setCid(note.getCid());
        info.setTitle(note.getTitle());
        info.setContent(note.getContent());
        info.setNotebookCid(note.getNotebookCid());
        info.setEditStatus(note.getEditStatus());
        info.setTop(note.getTop());
        info.setSort(note.getSort());
        info.setCreateTime(note.getCreateTime());
        info.setUpdateTime(note.getUpdateTime());
        return info;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getCreaterPic() {
        return createrPic;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    /**
     * notebookName has no setter here; it gets a value only from the parcel constructor or from
     * code that fills fields directly.
     */
    public String getNotebookName() {
        return notebookName;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public int getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(int userAuth) {
        this.userAuth = userAuth;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }
}
