/*
 * Parcelable bundle of a list of Ad, a Rights object, a CurUserConfig and a version string. The
 * four are written and read back in that same order.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DoodleData implements Parcelable {

    private List<Ad> ad;
    private Rights rights;
    private CurUserConfig curUserConfig;
    private String version;

    protected DoodleData(Parcel in) {
        // The typed-list calls use Ad.CREATOR without writing class names, so the list must
        // contain only Ad objects. A null list reads back as null.
        ad = in.createTypedArrayList(Ad.CREATOR);
        rights = in.readParcelable(Rights.class.getClassLoader());
        // Each nested object is read with its own class loader, matching the write order in
        // writeToParcel.
        curUserConfig = in.readParcelable(CurUserConfig.class.getClassLoader());
        version = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(ad);
        dest.writeParcelable(rights, flags);
        dest.writeParcelable(curUserConfig, flags);
        dest.writeString(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleData> CREATOR = new Creator<DoodleData>() {
        @Override
        public DoodleData createFromParcel(Parcel in) {
            return new DoodleData(in);
        }

        @Override
        public DoodleData[] newArray(int size) {
            return new DoodleData[size];
        }
    };

    public List<Ad> getAd() {
        return ad;
    }

    public void setAd(List<Ad> ad) {
        this.ad = ad;
    }

    public Rights getRights() {
        return rights;
    }

    public void setRights(Rights rights) {
        this.rights = rights;
    }

    public CurUserConfig getCurUserConfig() {
        return curUserConfig;
    }

    public void setCurUserConfig(CurUserConfig curUserConfig) {
        this.curUserConfig = curUserConfig;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
