/*
 * Holds a group's id, name and bbsid as strings and carries them between Android components,
 * either as a Parcel or through Java serialization. The platform rebuilds a parcelled group
 * through CREATOR, which calls the protected Parcel constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A group (a circle) that topics are posted in.
 */
public class Group implements Parcelable, Serializable {

    private String id;
    private String name;
    private String bbsid;

    public Group() {
    }

    /**
     * Reads id, name and bbsid in the same order that writeToParcel writes them. A new field must
     * go in the same place in both methods, or every field after it is read into the wrong member.
     */
    protected Group(Parcel in) {
        id = in.readString();
        name = in.readString();
        bbsid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(bbsid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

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

    public String getBbsId() {
        return bbsid;
    }

    public void setBbsId(String bbsid) {
        this.bbsid = bbsid;
    }
}
