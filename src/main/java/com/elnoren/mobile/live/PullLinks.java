/*
 * Holds three live-stream pull URLs (FLV, RTMP and source) and lets them move between Android
 * components, either through a Parcel or through default Java serialization of the three String
 * fields.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PullLinks implements Parcelable, Serializable {
    private String flvPullUrl;// flv拉流地址 *
    private String rtmpPullUrl;// rtmp 拉流地址
    private String originalPullUrl;// 源拉流地址

    public PullLinks() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them; changing one order without
     * the other would swap the URLs.
     */
    protected PullLinks(Parcel in) {
        flvPullUrl = in.readString();
        rtmpPullUrl = in.readString();
        originalPullUrl = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates, leaving every
     * slot null.
     */
    public static final Creator<PullLinks> CREATOR = new Creator<PullLinks>() {
        @Override
        public PullLinks createFromParcel(Parcel in) {
            return new PullLinks(in);
        }

        @Override
        public PullLinks[] newArray(int size) {
            return new PullLinks[size];
        }
    };

    public String getFlvPullUrl() {
        return flvPullUrl;
    }

    public void setFlvPullUrl(String flvPullUrl) {
        this.flvPullUrl = flvPullUrl;
    }

    public String getRtmpPullUrl() {
        return rtmpPullUrl;
    }

    public void setRtmpPullUrl(String rtmpPullUrl) {
        this.rtmpPullUrl = rtmpPullUrl;
    }

    public String getOriginalPullUrl() {
        return originalPullUrl;
    }

    public void setOriginalPullUrl(String originalPullUrl) {
        this.originalPullUrl = originalPullUrl;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are allowed, since writeString and readString both carry null through.
        dest.writeString(flvPullUrl);
        dest.writeString(rtmpPullUrl);
        dest.writeString(originalPullUrl);
    }

}
