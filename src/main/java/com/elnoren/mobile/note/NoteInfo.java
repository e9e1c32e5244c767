package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note as a note list carries it.
 */
public class NoteInfo implements Parcelable {

    public NoteInfo() {
    }

    protected NoteInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };
}
