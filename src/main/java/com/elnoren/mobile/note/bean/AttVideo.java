/*
 * Holds the metadata of one video attachment: title, url, duration and file sizes, creation time,
 * two resource ids, a type, cover and thumbnail urls, and pixel size. The getters and setters pass
 * values through unchanged, except getCoverUrl, which falls back to the thumbnail url. The object
 * crosses Android component boundaries as a Parcelable, where the Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them. It can also travel by Java serialization.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 视频信息
 */
public class AttVideo implements Parcelable, java.io.Serializable {
    private String fileTitle;
    private String url;
    private long videoLength;
    private long fileLength;
    private long createTime;
    private String infoJsonStr;
    private String objectId;//资源id
    /**
     * VideoPlayHelper searches stored file relations by this id first, and uses it as the cloud
     * file id when a download url has to be queried.
     */
    private String objectId2;
    private String type;

    /**
     * Both cover fields start as "" rather than null, so getCoverUrl works on a freshly built
     * object; a Parcel round trip brings back whatever was written, null included.
     */
    private String thumbnails_url = "";//视频缩略图
    private String coverUrl = "";//视频封面
    private int videoWidth;
    private int videoHeight;


    /**
     * Returns coverUrl unless it is null or empty, otherwise thumbnails_url; for example coverUrl
     * "" and thumbnails_url "t.jpg" gives "t.jpg".
     */
    public String getCoverUrl() {
        return TextUtils.isEmpty(coverUrl) ? thumbnails_url : coverUrl;

    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getInfoJsonStr() {
        return infoJsonStr;
    }

    public void setInfoJsonStr(String infoJsonStr) {
        this.infoJsonStr = infoJsonStr;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }


    public AttVideo() {
    }

    /**
     * Reads the thirteen fields with the same types and in the same order that writeToParcel
     * writes them; a Parcel carries no field names, so changing one side without the other
     * misaligns every later read.
     */
    protected AttVideo(Parcel in) {
        fileTitle = in.readString();
        url = in.readString();
        videoLength = in.readLong();
        fileLength = in.readLong();
        createTime = in.readLong();
        infoJsonStr = in.readString();
        objectId = in.readString();
        objectId2 = in.readString();
        type = in.readString();
        thumbnails_url = in.readString();
        coverUrl = in.readString();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileTitle);
        dest.writeString(url);
        dest.writeLong(videoLength);
        dest.writeLong(fileLength);
        dest.writeLong(createTime);
        dest.writeString(infoJsonStr);
        dest.writeString(objectId);
        dest.writeString(objectId2);
        dest.writeString(type);
        dest.writeString(thumbnails_url);
        dest.writeString(coverUrl);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
    }

    /**
     * Lets Parcel and Intent readers rebuild single instances and arrays; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AttVideo> CREATOR = new Parcelable.Creator<AttVideo>() {
        @Override
        public AttVideo createFromParcel(Parcel source) {
            return new AttVideo(source);
        }

        @Override
        public AttVideo[] newArray(int size) {
            return new AttVideo[size];
        }
    };
}
