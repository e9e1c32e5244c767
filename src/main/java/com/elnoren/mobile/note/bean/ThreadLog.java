/*
 * Records one log message with an id, a creation time and a user id, and can be passed as a
 * Parcelable or rendered as readable text. The Parcel constructor reads the four fields in
 * writeToParcel's order: String, String, long, String. toString formats createTime as a local date
 * and time and frames the message between two lines stamped with it.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadLog implements Parcelable {
    private String id;
    private String msg;//日志
    private long createTime;//创建时间
    private String puid;//用户id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public ThreadLog() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.msg);
        dest.writeLong(this.createTime);
        dest.writeString(this.puid);
    }

    protected ThreadLog(Parcel in) {
        this.id = in.readString();
        this.msg = in.readString();
        this.createTime = in.readLong();
        this.puid = in.readString();
    }

    public static final Creator<ThreadLog> CREATOR = new Creator<ThreadLog>() {
        @Override
        public ThreadLog createFromParcel(Parcel source) {
            return new ThreadLog(source);
        }

        @Override
        public ThreadLog[] newArray(int size) {
            return new ThreadLog[size];
        }
    };

    /**
     * Treats createTime as milliseconds since the epoch, as java.util.Date expects, and formats it
     * in the device's default time zone; 0 prints the epoch instant in that zone. The formatter is
     * created per call, so concurrent toString calls do not share one SimpleDateFormat.
     */
    @Override
    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = sdf.format(new Date(createTime));
        StringBuilder builder = new StringBuilder();
        builder.append("recordTime:").append(strDate).append("   puid:").append(puid)
                .append("\n").append("msg:").append(msg).append("\n").append("end:").append(strDate).append("\n");
        return builder.toString();
    }
}
