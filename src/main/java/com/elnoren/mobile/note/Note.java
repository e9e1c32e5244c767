package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note of the user's: title and content (text with image markup, see ContentItems), the
 * notebook it is filed in ("" or null for the root), whether it is pinned, its place in the list
 * and its edit status: 0 synced, 1 changed here and not yet uploaded, 2 deleted here and not yet
 * uploaded, 5 a draft that stays on the device.
 */
public class Note implements Parcelable {

    private String cid;
    private String title;
    private String content;
    private String notebookCid;
    private int editStatus;
    private int top;
    private double sort;
    private long createTime;
    private long updateTime;
    private String shareUrl;

    public Note() {
    }

    protected Note(Parcel in) {
        cid = in.readString();
        title = in.readString();
        content = in.readString();
        notebookCid = in.readString();
        editStatus = in.readInt();
        top = in.readInt();
        sort = in.readDouble();
        createTime = in.readLong();
        updateTime = in.readLong();
        shareUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(notebookCid);
        dest.writeInt(editStatus);
        dest.writeInt(top);
        dest.writeDouble(sort);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(shareUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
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

    /** The address the note is shared at, when the server gave one. */
    public String getShareUrl() {
        return shareUrl;
    }

    /** The title, or the content's text when the note has none. */
    public String getNoteTitle(Context context) {
        if (title != null && !title.isEmpty()) {
            return title;
        }
        ContentItems items = new ContentItems(context);
        items.setContentText(content);
        return items.getTxtContentText();
    }
}
