/*
 * Holds one forwarded video's three strings so it can cross screens as a Parcelable, inside
 * SourceData's typed video list, and also go through Java serialization. The parcel constructor
 * reads back exactly what writeToParcel writes, in the same order.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A video being forwarded: the local file, and the addresses of the video and its thumbnail.
 */
public class ForwardVideoInfo implements Parcelable, Serializable {

    private String localPath;
    private String imgUrl;
    private String thumbnailUrl;

    public ForwardVideoInfo() {
    }

    /**
     * Reads localPath, imgUrl, then thumbnailUrl, the order writeToParcel writes them; reordering
     * either side alone would swap the values on arrival.
     */
    protected ForwardVideoInfo(Parcel in) {
        localPath = in.readString();
        imgUrl = in.readString();
        thumbnailUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(imgUrl);
        dest.writeString(thumbnailUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * SourceData's createTypedArrayList uses this to rebuild each video in its list.
     */
    public static final Creator<ForwardVideoInfo> CREATOR = new Creator<ForwardVideoInfo>() {
        @Override
        public ForwardVideoInfo createFromParcel(Parcel in) {
            return new ForwardVideoInfo(in);
        }

        @Override
        public ForwardVideoInfo[] newArray(int size) {
            return new ForwardVideoInfo[size];
        }
    };

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
