/*
 * Holds two int values named for SMS and email messages and a long time value, and parcels them as
 * int, int, long so the object can move between Android components and be rebuilt through CREATOR.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeRemindInfo implements Parcelable {
    private int send_msg_sms;
    private int send_msg_email;
    private long send_msg_time;

    public NoticeRemindInfo() {
    }

    public int getSend_msg_sms() {
        return send_msg_sms;
    }

    public void setSend_msg_sms(int send_msg_sms) {
        this.send_msg_sms = send_msg_sms;
    }

    public int getSend_msg_email() {
        return send_msg_email;
    }

    public void setSend_msg_email(int send_msg_email) {
        this.send_msg_email = send_msg_email;
    }

    public long getSend_msg_time() {
        return send_msg_time;
    }

    public void setSend_msg_time(long send_msg_time) {
        this.send_msg_time = send_msg_time;
    }

    /**
     * The two ints are read before the long, exactly as writeToParcel writes them. Reading the
     * long first would shift every value and rebuild a corrupted object.
     */
    protected NoticeRemindInfo(Parcel in) {
        this.send_msg_sms = in.readInt();
        this.send_msg_email = in.readInt();
        this.send_msg_time = in.readLong();
    }

    public static final Parcelable.Creator<NoticeRemindInfo> CREATOR = new Parcelable.Creator<NoticeRemindInfo>() {
        @Override
        public NoticeRemindInfo createFromParcel(Parcel source) {
            return new NoticeRemindInfo(source);
        }

        @Override
        public NoticeRemindInfo[] newArray(int size) {
            return new NoticeRemindInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write calls must match the reader's types as well as its order. If send_msg_time
        // were written with writeInt, the reader's readLong would consume bytes that belong to
        // nothing.
        dest.writeInt(this.send_msg_sms);
        dest.writeInt(this.send_msg_email);
        dest.writeLong(this.send_msg_time);
    }
}
