/*
 * A mutable, Parcelable record of one conversation folder, which can be passed between components.
 * pid names the parent folder; the folder store treats a null or empty pid as the top level, and
 * compares names only within one parent. createTime and updateTime are longs whose unit this class
 * does not fix. level and ignored are plain ints that this class never interprets.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of conversations.
 */
public class ConversationFolder implements Parcelable {

    private String id;
    private String name;
    private long createTime;
    private long updateTime;
    /**
     * Holds the parent folder's id, matched against another folder's id. Null and "" both mean top
     * level to the name check in the folder store.
     */
    private String pid;
    private int level;
    private int ignored;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIgnored() {
        return ignored;
    }

    public void setIgnored(int ignored) {
        this.ignored = ignored;
    }

    public ConversationFolder() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: two strings, two longs, a string,
     * two ints. Any change has to be mirrored there.
     */
    protected ConversationFolder(Parcel in) {
        id = in.readString();
        name = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        pid = in.readString();
        level = in.readInt();
        ignored = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel format. Reordering it without the constructor makes the
        // longs and ints read as the wrong fields.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(pid);
        dest.writeInt(level);
        dest.writeInt(ignored);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static CREATOR field that the Parcelable mechanism looks up to rebuild folders from a
     * parcel.
     */
    public static final Creator<ConversationFolder> CREATOR = new Creator<ConversationFolder>() {
        @Override
        public ConversationFolder createFromParcel(Parcel in) {
            return new ConversationFolder(in);
        }

        @Override
        public ConversationFolder[] newArray(int size) {
            return new ConversationFolder[size];
        }
    };
}
