/*
 * A Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so a UnitConfig passed through a Parcel comes back as a fresh empty one.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The unit's configuration, part of the splash configuration.
 */
class UnitConfig implements Parcelable {

    public UnitConfig() {
    }

    protected UnitConfig(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UnitConfig> CREATOR = new Creator<UnitConfig>() {
        @Override
        public UnitConfig createFromParcel(Parcel in) {
            // Nothing is taken from the parcel, so its read position does not move.
            return new UnitConfig(in);
        }

        @Override
        public UnitConfig[] newArray(int size) {
            return new UnitConfig[size];
        }
    };
}
