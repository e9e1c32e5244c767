/*
 * A Parcelable with no fields: both writing and reading leave the parcel untouched, so a Rights
 * copied through a Parcel is simply a new empty instance.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's rights as the splash data carries them.
 */
class Rights implements Parcelable {

    public Rights() {
    }

    protected Rights(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Rights> CREATOR = new Creator<Rights>() {
        @Override
        public Rights createFromParcel(Parcel in) {
            // Consumes nothing from the parcel.
            return new Rights(in);
        }

        @Override
        public Rights[] newArray(int size) {
            return new Rights[size];
        }
    };
}
