/*
 * A Parcelable with no fields: writeToParcel puts nothing into the parcel and the Parcel
 * constructor reads nothing back, so every copy made through a Parcel comes out as a new, empty
 * instance.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's industry as the splash data carries it.
 */
public class DoodleIndustry implements Parcelable {

    public DoodleIndustry() {
    }

    protected DoodleIndustry(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleIndustry> CREATOR = new Creator<DoodleIndustry>() {
        @Override
        public DoodleIndustry createFromParcel(Parcel in) {
            // Reads nothing, so the parcel's read position stays where writeToParcel left it.
            return new DoodleIndustry(in);
        }

        @Override
        public DoodleIndustry[] newArray(int size) {
            return new DoodleIndustry[size];
        }
    };
}
