/*
 * Parcelable pair of an Industry and a UnitConfig. Each is written as a nested Parcelable and read
 * back in the same order using its own class loader.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

class CurUserConfig implements Parcelable {

    private Industry industry;
    private UnitConfig unitConfig;

    protected CurUserConfig(Parcel in) {
        // The read order must match writeToParcel. A field written as null reads back as null.
        industry = in.readParcelable(Industry.class.getClassLoader());
        unitConfig = in.readParcelable(UnitConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passing flags through lets the nested objects see the same write flags as this one.
        dest.writeParcelable(industry, flags);
        dest.writeParcelable(unitConfig, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurUserConfig> CREATOR = new Creator<CurUserConfig>() {
        @Override
        public CurUserConfig createFromParcel(Parcel in) {
            return new CurUserConfig(in);
        }

        @Override
        public CurUserConfig[] newArray(int size) {
            return new CurUserConfig[size];
        }
    };

    public Industry getIndustry() {
        return industry;
    }

    public void setIndustry(Industry industry) {
        this.industry = industry;
    }

    public UnitConfig getUnitConfig() {
        return unitConfig;
    }

    public void setUnitConfig(UnitConfig unitConfig) {
        this.unitConfig = unitConfig;
    }
}
