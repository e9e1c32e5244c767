package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;

/**
 * A file or folder on the cloud disk: the same entry as CloudDiskFile1, under the name the
 * forward code uses.
 */
public class CloudDiskFile extends CloudDiskFile1 implements Parcelable {

    public CloudDiskFile() {
    }

    protected CloudDiskFile(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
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
