/*
 * Parcelable wrapper that pairs a CloudDiskFile with an id string and a content string for passing
 * between components. writeToParcel writes the nested file first and then the two strings, and the
 * Parcel constructor reads them back in that same order.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.clouddisk.CloudDiskFile;

public class ForwardCloudFile implements Parcelable{
    private CloudDiskFile cloudFile;
    private String id;
    private String content;

    /**
     * Parcelable requires this public static field named CREATOR.
     */
    public final static Creator<ForwardCloudFile> CREATOR = new Creator<ForwardCloudFile>() {
        @Override
        public ForwardCloudFile createFromParcel(Parcel source) {
            return new ForwardCloudFile(source);
        }

        @Override
        public ForwardCloudFile[] newArray(int size) {
            return new ForwardCloudFile[size];
        }
    };

    public ForwardCloudFile() {
    }


    protected ForwardCloudFile(Parcel in) {
        // readParcelable uses CloudDiskFile's class loader to load the class named in the parcel;
        // a null cloudFile is read back as null.
        cloudFile = in.readParcelable(CloudDiskFile.class.getClassLoader());
        id = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested file is written before the strings, matching the read order in the Parcel
        // constructor.
        dest.writeParcelable(cloudFile, flags);
        dest.writeString(id);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CloudDiskFile getCloudFile() {
        return cloudFile;
    }

    public void setCloudFile(CloudDiskFile cloudFile) {
        this.cloudFile = cloudFile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
