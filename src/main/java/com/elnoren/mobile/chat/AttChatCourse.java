package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.LiveParams;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A course shared into a chat or topic; type 4 is a live lesson, whose liveParams name the
 * stream and liveStatus says whether it is live now (1); type 2 is a notice shown as a tip. msgStatus
 * 1 means it is only kept on this device and never sent.
 */
public class AttChatCourse implements Parcelable, Serializable {

    private int type;
    private String title;
    private LiveParams liveParams;
    private int liveStatus;
    private int msgStatus;
    private String subTitle;
    private int aid;
    private String url;
    private ChatCourseInfo courseInfo;
    private int toolbarType;
    private HashMap<String, Object> description;

    public AttChatCourse() {
    }

    protected AttChatCourse(Parcel in) {
        type = in.readInt();
        title = in.readString();
        liveParams = in.readParcelable(LiveParams.class.getClassLoader());
        liveStatus = in.readInt();
        msgStatus = in.readInt();
        subTitle = in.readString();
        aid = in.readInt();
        url = in.readString();
        courseInfo = in.readParcelable(ChatCourseInfo.class.getClassLoader());
        toolbarType = in.readInt();
        description = (HashMap<String, Object>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeParcelable(liveParams, flags);
        dest.writeInt(liveStatus);
        dest.writeInt(msgStatus);
        dest.writeString(subTitle);
        dest.writeInt(aid);
        dest.writeString(url);
        dest.writeParcelable(courseInfo, flags);
        dest.writeInt(toolbarType);
        dest.writeSerializable(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttChatCourse> CREATOR = new Creator<AttChatCourse>() {
        @Override
        public AttChatCourse createFromParcel(Parcel in) {
            return new AttChatCourse(in);
        }

        @Override
        public AttChatCourse[] newArray(int size) {
            return new AttChatCourse[size];
        }
    };

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /** The activity (for a lesson, the lesson) the course message tells of. */
    public int getAid() {
        return aid;
    }

    /** The activity's page. */
    public String getUrl() {
        return url;
    }

    /** The course the activity belongs to. */
    public ChatCourseInfo getCourseInfo() {
        return courseInfo;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    /** What describes the course, e.g. a live lesson's "streamName". */
    public Map<String, Object> getDescription() {
        return description;
    }
}
