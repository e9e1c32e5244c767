/*
 * Carries a meeting attachment's type code and meeting ID so it can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor work as a pair: both handle
 * the int type first and the ID string second.
 */
package com.elnoren.mobile.meeting;

import android.os.Parcel;
import android.os.Parcelable;

public class AttMeeting implements Parcelable {
    private int attachmentType;
    private String meetingID;   //会议ID

    public AttMeeting() {
    }

    /**
     * Presets type 36, the same code that createMeeting in MeetingUtils sets on the Attachment
     * wrapping this object.
     */
    public AttMeeting(String meetingId) {
        this.meetingID = meetingId;
        this.attachmentType = 36;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(String meetingId) {
        this.meetingID = meetingId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attachmentType);
        dest.writeString(this.meetingID);
    }

    /**
     * Field order must mirror writeToParcel; changing either side alone misreads the parcel.
     */
    protected AttMeeting(Parcel in) {
        this.attachmentType = in.readInt();
        this.meetingID = in.readString();
    }

    public static final Parcelable.Creator<AttMeeting> CREATOR = new Parcelable.Creator<AttMeeting>() {
        @Override
        public AttMeeting createFromParcel(Parcel source) {
            return new AttMeeting(source);
        }

        @Override
        public AttMeeting[] newArray(int size) {
            return new AttMeeting[size];
        }
    };
}
