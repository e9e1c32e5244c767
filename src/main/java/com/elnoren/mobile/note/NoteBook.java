/*
 * Holds one notebook, passes it between Android components as a Parcel, and ranks notebooks for
 * display. The parcel constructor must read the fields in exactly the order writeToParcel writes
 * them, so the two change together. compareTo and isChangedOpenedState read only the fields, and
 * neither changes them.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A notebook: notes are written into it. cid is its id ("-1" for the unfiled notes, "-2" for the
 * drafts folder); pcid its parent's ("" at the root), level its depth (1 at the root). openedState
 * tells who sees it: 0 only the user, 1 friends, 2 everyone. editStatus is as a note's (see Note).
 * Pinned notebooks sort first, then by sort.
 */
public class NoteBook implements Parcelable, Comparable<NoteBook> {

    private String cid;
    private String name;
    private String pcid;
    private int openedState;
    private int editStatus;
    /**
     * A notebook made with the no-argument constructor starts as a root (level 1) until setLevel
     * runs; a parcel copy takes the written level instead.
     */
    private int level = 1;
    /**
     * compareTo puts a larger top value first, so a pinned notebook (non-zero top) sorts before an
     * unpinned one.
     */
    private int top;
    /**
     * A double, so compareTo orders it with Double.compare rather than by subtraction.
     */
    private double sort;
    private int numCount;
    private String friendsGroupIds;
    private String circleGroupIds;
    private String introduce;

    public NoteBook() {
    }

    /**
     * Reads the fields in writeToParcel's order. A field added or moved in only one of the two
     * methods makes every later field read the wrong value.
     */
    protected NoteBook(Parcel in) {
        cid = in.readString();
        name = in.readString();
        pcid = in.readString();
        openedState = in.readInt();
        editStatus = in.readInt();
        level = in.readInt();
        top = in.readInt();
        sort = in.readDouble();
        numCount = in.readInt();
        friendsGroupIds = in.readString();
        circleGroupIds = in.readString();
        introduce = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(name);
        dest.writeString(pcid);
        dest.writeInt(openedState);
        dest.writeInt(editStatus);
        dest.writeInt(level);
        dest.writeInt(top);
        dest.writeDouble(sort);
        dest.writeInt(numCount);
        dest.writeString(friendsGroupIds);
        dest.writeString(circleGroupIds);
        dest.writeString(introduce);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds a parcelled NoteBook through this static field; newArray returns an array
     * whose slots are all null.
     */
    public static final Creator<NoteBook> CREATOR = new Creator<NoteBook>() {
        @Override
        public NoteBook createFromParcel(Parcel in) {
            return new NoteBook(in);
        }

        @Override
        public NoteBook[] newArray(int size) {
            return new NoteBook[size];
        }
    };

    /**
     * Sorts by top, high first, then by sort, low first. Example: top 1 against top 0 gives 0 - 1
     * = -1, so the pinned notebook comes first. With equal tops, sort 2.0 against 3.5 gives
     * Double.compare = -1, so 2.0 comes first.
     */
    @Override
    public int compareTo(NoteBook other) {
        if (top != other.top) {
            return other.top - top;
        }
        return Double.compare(sort, other.sort);
    }

    /** True when who may see this notebook differs from what its parent allows. */
    public boolean isChangedOpenedState(NoteBook parent) {
        // The parent must not be null. TextUtils.equals counts two null group lists as equal but a
        // null list and an empty string as different, so null against "" reports a change.
        return openedState != parent.openedState
                || !TextUtils.equals(friendsGroupIds, parent.friendsGroupIds)
                || !TextUtils.equals(circleGroupIds, parent.circleGroupIds);
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPcid() {
        return pcid;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public int getNumCount() {
        return numCount;
    }

    public void setNumCount(int numCount) {
        this.numCount = numCount;
    }

    public String getFriendsGroupIds() {
        return friendsGroupIds;
    }

    public void setFriendsGroupIds(String friendsGroupIds) {
        this.friendsGroupIds = friendsGroupIds;
    }

    public String getCircleGroupIds() {
        return circleGroupIds;
    }

    public void setCircleGroupIds(String circleGroupIds) {
        this.circleGroupIds = circleGroupIds;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
