/*
 * Parcelable wrapper around a single DoodleIndustry, written as a nested Parcelable and read back
 * with DoodleIndustry's class loader.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class DoodleCurUserConfig implements Parcelable {

    private DoodleIndustry industry;

    protected DoodleCurUserConfig(Parcel in) {
        // A null industry written by writeToParcel reads back as null. Any new field must be read
        // here in the same order it is written.
        industry = in.readParcelable(DoodleIndustry.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(industry, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleCurUserConfig> CREATOR = new Creator<DoodleCurUserConfig>() {
        @Override
        public DoodleCurUserConfig createFromParcel(Parcel in) {
            return new DoodleCurUserConfig(in);
        }

        @Override
        public DoodleCurUserConfig[] newArray(int size) {
            return new DoodleCurUserConfig[size];
        }
    };

    public DoodleIndustry getIndustry() {
        return industry;
    }

    public void setIndustry(DoodleIndustry industry) {
        this.industry = industry;
    }
}
