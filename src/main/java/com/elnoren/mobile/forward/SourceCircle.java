package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A circle a forward goes to.
 */
public class SourceCircle implements Parcelable {

    public SourceCircle() {
    }

    protected SourceCircle(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
}
