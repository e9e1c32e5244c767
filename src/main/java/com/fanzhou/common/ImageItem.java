package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An image picked from the album or the camera: its file, and whether it is sent as it is
 * rather than compressed.
 */
public class ImageItem implements Parcelable, Serializable {

    private String imagePath;
    private boolean uploadOriginal;
    /** When the picture was taken, in milliseconds. */
    private long tokenTime;
    /** True for an image already on the server, which has no local file. */
    private boolean fromServer;
    /** The image's address on the server, for one that is there. */
    private String imgUrl;
    /** -1 for an image; else the ordinal of the SELECT_TYPE tile it stands for in a picker. */
    private int selectType = -1;

    /** The tiles a picker shows beside the chosen images. */
    public enum SELECT_TYPE {
        SELECT_TYPE_ADD, SELECT_TYPE_GALLERY, SELECT_TYPE_TAKE_PHOTO
    }

    public ImageItem() {
    }

    public ImageItem(int selectType) {
        this.selectType = selectType;
    }

    protected ImageItem(Parcel in) {
        imagePath = in.readString();
        uploadOriginal = in.readByte() != 0;
        tokenTime = in.readLong();
        fromServer = in.readByte() != 0;
        imgUrl = in.readString();
        selectType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeByte((byte) (uploadOriginal ? 1 : 0));
        dest.writeLong(tokenTime);
        dest.writeByte((byte) (fromServer ? 1 : 0));
        dest.writeString(imgUrl);
        dest.writeInt(selectType);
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public int getSelectType() {
        return selectType;
    }
}
