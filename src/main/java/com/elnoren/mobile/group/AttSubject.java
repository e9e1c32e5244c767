package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A subject (a course chapter or reading) carried by an attachment.
 */
public class AttSubject implements Parcelable, Serializable {

    private SubjectSettings settings;

    public AttSubject() {
    }

    protected AttSubject(Parcel in) {
        settings = in.readParcelable(SubjectSettings.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(settings, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttSubject> CREATOR = new Creator<AttSubject>() {
        @Override
        public AttSubject createFromParcel(Parcel in) {
            return new AttSubject(in);
        }

        @Override
        public AttSubject[] newArray(int size) {
            return new AttSubject[size];
        }
    };

    public SubjectSettings getSettings() {
        return settings;
    }

    public void setSettings(SubjectSettings settings) {
        this.settings = settings;
    }
}
