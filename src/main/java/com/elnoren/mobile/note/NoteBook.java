package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notebook: notes are written into it. cid is its id ("-1" for the unfiled notes).
 */
public class NoteBook implements Parcelable {

    private String cid;
    private String name;

    public NoteBook() {
    }

    protected NoteBook(Parcel in) {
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
