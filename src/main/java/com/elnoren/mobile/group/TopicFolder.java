/*
 * Builds a tree of a group's topic folders. Each folder holds its children in folders and its
 * parent's id in pid, and parentFolder can point back to the parent object. Parcelling walks the
 * children recursively through writeTypedList and createTypedArrayList, so a whole subtree travels
 * in one Parcel. parentFolder is left out, so a rebuilt tree has no back links until they are set
 * again.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of a group's topics; folders nest. Id 0 is the group's top level.
 */
public class TopicFolder implements Parcelable {

    private int id;
    private String name;
    /** The parent folder's id, 0 at the top level. */
    private int pid;
    private int circleId;
    /**
     * Starts empty, so a fresh folder can take children at once. setFolders can replace the list
     * with null. A null list is written by writeTypedList as a length of -1, and
     * createTypedArrayList reads it back as null, not as an empty list.
     */
    private List<TopicFolder> folders = new ArrayList<>();
    /** Set when the folder sits in a loaded tree; neither sent nor parcelled. */
    private transient TopicFolder parentFolder;

    public TopicFolder() {
    }

    protected TopicFolder(Parcel in) {
        id = in.readInt();
        name = in.readString();
        pid = in.readInt();
        circleId = in.readInt();
        // Each child is rebuilt through this class's CREATOR, which calls this constructor again,
        // so the read goes as deep as the written tree.
        folders = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(pid);
        dest.writeInt(circleId);
        dest.writeTypedList(folders);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel in) {
            return new TopicFolder(in);
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public List<TopicFolder> getFolders() {
        return folders;
    }

    public void setFolders(List<TopicFolder> folders) {
        this.folders = folders;
    }

    public TopicFolder getParentFolder() {
        return parentFolder;
    }

    /**
     * Nothing in this class links parentFolder from folders or pid. Whoever builds or unparcels a
     * tree must set it on each child.
     */
    public void setParentFolder(TopicFolder parentFolder) {
        this.parentFolder = parentFolder;
    }
}
