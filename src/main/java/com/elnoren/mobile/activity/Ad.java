/*
 * Parcelable record for one ad. It holds a duration, an expiry, a list of image URLs, a link with
 * a title, ids for a group topic and for a note, and an integer type. DoodleActivity reads the
 * type to choose which of these targets to open.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

class Ad implements Parcelable {

    private long duration;
    private long expire;
    private List<String> imgs;
    private String link;//跳转链接地址
    private String title;//显示标题
    private String groupId;
    private String topicId;
    private String noteUid;
    private String noteCid;
    private int adType;

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field needs the same change in both places, or every later value is read from
     * the wrong slot.
     */
    protected Ad(Parcel in) {
        duration = in.readLong();
        expire = in.readLong();
        // A list written as null comes back as null, which DoodleActivity treats as having no
        // images.
        imgs = in.createStringArrayList();
        link = in.readString();
        title = in.readString();
        groupId = in.readString();
        topicId = in.readString();
        noteUid = in.readString();
        noteCid = in.readString();
        adType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(duration);
        dest.writeLong(expire);
        dest.writeStringList(imgs);
        dest.writeString(link);
        dest.writeString(title);
        dest.writeString(groupId);
        dest.writeString(topicId);
        dest.writeString(noteUid);
        dest.writeString(noteCid);
        dest.writeInt(adType);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcel looks up this static field to rebuild Ad instances, including inside DoodleData's
     * typed list.
     */
    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getNoteUid() {
        return noteUid;
    }

    public void setNoteUid(String noteUid) {
        this.noteUid = noteUid;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }
}
