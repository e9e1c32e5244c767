/*
 * Has no fields, so writeToParcel writes nothing, the parcel constructor reads nothing, and every
 * rebuilt ShareNoteBook is an empty instance.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notebook shared with the user.
 */
public class ShareNoteBook implements Parcelable {

    public ShareNoteBook() {
    }

    protected ShareNoteBook(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareNoteBook> CREATOR = new Creator<ShareNoteBook>() {
        @Override
        public ShareNoteBook createFromParcel(Parcel in) {
            return new ShareNoteBook(in);
        }

        @Override
        public ShareNoteBook[] newArray(int size) {
            return new ShareNoteBook[size];
        }
    };
}
