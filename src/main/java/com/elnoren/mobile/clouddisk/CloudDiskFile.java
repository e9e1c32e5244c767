package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file or folder on the cloud disk.
 */
public class CloudDiskFile implements Parcelable {

    public CloudDiskFile() {
    }

    protected CloudDiskFile(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CloudDiskFile> CREATOR = new Creator<CloudDiskFile>() {
        @Override
        public CloudDiskFile createFromParcel(Parcel in) {
            return new CloudDiskFile(in);
        }

        @Override
        public CloudDiskFile[] newArray(int size) {
            return new CloudDiskFile[size];
        }
    };
}
