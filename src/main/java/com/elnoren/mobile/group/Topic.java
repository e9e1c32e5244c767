/*
 * Holds a topic's int id, its title and the id of the folder it sits in, and carries them between
 * components as a Parcel. CREATOR rebuilds a topic from a Parcel through the protected
 * constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic posted in a group, kept in one of the group's folders (0: the top level).
 */
public class Topic implements Parcelable {

    private int id;
    private String title;
    /**
     * A new Topic() starts with folderId 0, because int fields default to zero, so it counts as
     * top level until setFolderId is called.
     */
    private int folderId;

    public Topic() {
    }

    /**
     * Reads int, string, int, in the order writeToParcel writes them. Changing the order on one
     * side only would swap id and folderId.
     */
    protected Topic(Parcel in) {
        id = in.readInt();
        title = in.readString();
        folderId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(folderId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }
}
