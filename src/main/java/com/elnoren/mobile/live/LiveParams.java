/*
 * Carries one live's description between screens. Gson fills its private fields from the server's
 * JSON. The parcel constructor and writeToParcel copy the same fields in one fixed order, so an
 * instance can be put in an Intent or Bundle and rebuilt. The replay and pull addresses travel
 * inside it as parcelables of their own. Only getters are shown, so after parsing or unparcelling
 * the values are read and never set.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A live as the server describes it (read from JSON with Gson): its stream, owner, chat room, the
 * push and pull addresses and the replay addresses once it has ended.
 */
public class LiveParams implements Parcelable, Serializable {

    /**
     * The chat room joined for this live's chat.
     */
    private int chatRoomId;
    private String streamName;
    private String vdoid;
    private long puid;
    /** 1 for a landscape stream. */
    private int type;
    private String iconUrl;
    private String userName;
    private String viewerName;
    private String pushUrl;
    private String liveTitle;
    private String liveIntroduce;
    private ReplayUrl downUrl;
    private PullLinks pullUrl;
    /** The live's status as a lesson hands it on (4: ended). */
    private int livestatus;

    /**
     * Gson uses this constructor when it makes an instance from JSON, then sets the fields
     * directly.
     */
    public LiveParams() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; moving one read without its
     * write shifts every later value and can fail on the type mismatch.
     */
    protected LiveParams(Parcel in) {
        chatRoomId = in.readInt();
        streamName = in.readString();
        vdoid = in.readString();
        puid = in.readLong();
        type = in.readInt();
        iconUrl = in.readString();
        userName = in.readString();
        viewerName = in.readString();
        pushUrl = in.readString();
        liveTitle = in.readString();
        liveIntroduce = in.readString();
        // The nested types' own class loaders are passed so their CREATORs can be found; a null
        // written for either comes back as null.
        downUrl = in.readParcelable(ReplayUrl.class.getClassLoader());
        pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        livestatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chatRoomId);
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeLong(puid);
        dest.writeInt(type);
        dest.writeString(iconUrl);
        dest.writeString(userName);
        dest.writeString(viewerName);
        dest.writeString(pushUrl);
        dest.writeString(liveTitle);
        dest.writeString(liveIntroduce);
        dest.writeParcelable(downUrl, flags);
        dest.writeParcelable(pullUrl, flags);
        dest.writeInt(livestatus);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances and arrays from a parcel.
     */
    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel in) {
            return new LiveParams(in);
        }

        @Override
        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };

    public int getChatRoomId() {
        return chatRoomId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public long getPuid() {
        return puid;
    }

    public int getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getViewerName() {
        return viewerName;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public String getLiveIntroduce() {
        return liveIntroduce;
    }

    public ReplayUrl getDownUrl() {
        return downUrl;
    }

    public int getLivestatus() {
        return livestatus;
    }

    public PullLinks getPullUrl() {
        return pullUrl;
    }
}
