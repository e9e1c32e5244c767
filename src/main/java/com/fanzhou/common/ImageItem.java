package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image picked from the album or the camera.
 */
public class ImageItem implements Parcelable {

    public ImageItem() {
    }

    protected ImageItem(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
