package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of friends a note list is filtered by; its name shows in the list's title bar.
 */
public class NoteGroup implements Parcelable {

    private String name;

    public NoteGroup() {
    }

    protected NoteGroup(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteGroup> CREATOR = new Creator<NoteGroup>() {
        @Override
        public NoteGroup createFromParcel(Parcel in) {
            return new NoteGroup(in);
        }

        @Override
        public NoteGroup[] newArray(int size) {
            return new NoteGroup[size];
        }
    };

    public String getName() {
        return name;
    }
}
