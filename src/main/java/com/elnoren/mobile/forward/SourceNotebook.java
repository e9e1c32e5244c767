package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notebook a forward goes to.
 */
public class SourceNotebook implements Parcelable {

    public SourceNotebook() {
    }

    protected SourceNotebook(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
}
