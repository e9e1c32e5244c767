/*
 * Holds a subject's settings and carries them as a Parcel or through Java serialization. The JSON
 * text in otherConfig is carried as a plain string and is never parsed here. sourceConfig rides
 * inside the Parcel as a serialized object.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A subject's settings; otherConfig is JSON the pages fill (e.g. the id a reading note relates to).
 */
public class SubjectSettings implements Parcelable, Serializable {

    private String otherConfig;
    /**
     * Goes into the Parcel through writeSerializable rather than as a Parcelable, because
     * SourceConfig implements only Serializable. That class must stay Serializable, or parcelling
     * fails.
     */
    private SourceConfig sourceConfig;

    public SubjectSettings() {
    }

    /**
     * The order must match writeToParcel: the string first, then the serialized SourceConfig. A
     * null sourceConfig written by writeSerializable reads back as null.
     */
    protected SubjectSettings(Parcel in) {
        otherConfig = in.readString();
        sourceConfig = (SourceConfig) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(otherConfig);
        dest.writeSerializable(sourceConfig);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubjectSettings> CREATOR = new Creator<SubjectSettings>() {
        @Override
        public SubjectSettings createFromParcel(Parcel in) {
            return new SubjectSettings(in);
        }

        @Override
        public SubjectSettings[] newArray(int size) {
            return new SubjectSettings[size];
        }
    };

    public String getOtherConfig() {
        return otherConfig;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }
}
