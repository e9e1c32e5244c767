/*
 * A Parcelable with no fields: nothing is written to a parcel and nothing is read from one, so an
 * Industry sent through a Parcel arrives as a new empty object.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's industry, part of the splash configuration.
 */
class Industry implements Parcelable {

    public Industry() {
    }

    protected Industry(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Industry> CREATOR = new Creator<Industry>() {
        @Override
        public Industry createFromParcel(Parcel in) {
            // Each read gives a fresh instance built from no parcel data.
            return new Industry(in);
        }

        @Override
        public Industry[] newArray(int size) {
            return new Industry[size];
        }
    };
}
