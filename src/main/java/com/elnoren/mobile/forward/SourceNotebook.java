/*
 * Carries a destination notebook's cid and name as a Parcelable. The two strings are written and
 * read back in the same order, cid first, so swapping either side alone would exchange the values
 * after a trip.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notebook a forward goes to: its cid and name.
 */
public class SourceNotebook implements Parcelable {

    private String cid;
    private String name;

    public SourceNotebook() {
    }

    protected SourceNotebook(Parcel in) {
        cid = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a SourceNotebook from a parcel and size arrays of them.
     */
    public static final Creator<SourceNotebook> CREATOR = new Creator<SourceNotebook>() {
        @Override
        public SourceNotebook createFromParcel(Parcel in) {
            return new SourceNotebook(in);
        }

        @Override
        public SourceNotebook[] newArray(int size) {
            return new SourceNotebook[size];
        }
    };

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
}
