/*
 * Carries a destination circle's id and name between screens as a Parcelable. The parcel
 * constructor reads the two strings back in the order writeToParcel writes them, id first, so both
 * sides must change together.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A circle (group) a forward goes to: its id and name.
 */
public class SourceCircle implements Parcelable {

    private String id;
    private String name;

    public SourceCircle() {
    }

    protected SourceCircle(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a SourceCircle from an Intent extra or parcel, and allocate arrays of
     * them.
     */
    public static final Creator<SourceCircle> CREATOR = new Creator<SourceCircle>() {
        @Override
        public SourceCircle createFromParcel(Parcel in) {
            return new SourceCircle(in);
        }

        @Override
        public SourceCircle[] newArray(int size) {
            return new SourceCircle[size];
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
}
