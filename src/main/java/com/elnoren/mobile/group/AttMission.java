/*
 * Keeps a mission's card fields and moves them between screens as a Parcelable or through Java
 * serialization. It has getters only, so its values come from deserialization or from a parcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A mission (task) attached to a message or topic: atype says which kind (34 a notice), alogo its
 * icon's address, url the page that shows it.
 */
public class AttMission implements Parcelable, Serializable {

    private String title;
    private String content;
    private String alogo;
    private int atype;
    private String url;

    public AttMission() {
    }

    /**
     * Reads title, content, alogo, the int atype, then url, mirroring writeToParcel. Reordering or
     * changing a type on one side alone shifts every field after it.
     */
    protected AttMission(Parcel in) {
        title = in.readString();
        content = in.readString();
        alogo = in.readString();
        atype = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(alogo);
        dest.writeInt(atype);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Attachment's parcel constructor reaches this through readParcelable to rebuild att_mission.
     */
    public static final Creator<AttMission> CREATOR = new Creator<AttMission>() {
        @Override
        public AttMission createFromParcel(Parcel in) {
            return new AttMission(in);
        }

        @Override
        public AttMission[] newArray(int size) {
            return new AttMission[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAlogo() {
        return alogo;
    }

    public int getAtype() {
        return atype;
    }

    public String getUrl() {
        return url;
    }
}
