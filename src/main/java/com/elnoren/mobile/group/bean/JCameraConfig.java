/*
 * Carries the camera screen's settings as a Parcel. The seven fields are written and read back in
 * one fixed order. Builder sets only imageHome, videoHome, maxImage and maxDelay. The getters and
 * setters cover the other fields, except maxDelay, which has no getter, and singleOptMessage,
 * which has no setter. Any field the caller never sets stays null or 0, and by the class comment
 * the screen then uses its own default.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the camera screen is asked for: where photos and videos go, how many photos, how long a
 * video may run, and which captures are offered (the camera view's feature state). Empty or zero
 * fields take the screen's defaults.
 */
public class JCameraConfig implements Parcelable {

    private String imageHome;
    private String videoHome;
    private int maxImage;
    private int duration;
    private int status;
    /**
     * Has no getter here. It is set only through Builder.setMaxDelay and the Parcel constructor,
     * but it still travels in the Parcel.
     */
    private int maxDelay;
    /**
     * Has no setter or builder method. In this class it gets a value only from the Parcel
     * constructor.
     */
    private String singleOptMessage;

    public JCameraConfig() {
    }

    /**
     * The order must match writeToParcel exactly: two strings, four ints, then a string. Inserting
     * a field on one side only shifts every later field, for example duration into status.
     */
    protected JCameraConfig(Parcel in) {
        imageHome = in.readString();
        videoHome = in.readString();
        maxImage = in.readInt();
        duration = in.readInt();
        status = in.readInt();
        maxDelay = in.readInt();
        singleOptMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageHome);
        dest.writeString(videoHome);
        dest.writeInt(maxImage);
        dest.writeInt(duration);
        dest.writeInt(status);
        dest.writeInt(maxDelay);
        dest.writeString(singleOptMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JCameraConfig> CREATOR = new Creator<JCameraConfig>() {
        @Override
        public JCameraConfig createFromParcel(Parcel in) {
            return new JCameraConfig(in);
        }

        @Override
        public JCameraConfig[] newArray(int size) {
            return new JCameraConfig[size];
        }
    };

    public String getImageHome() {
        return imageHome;
    }

    public void setImageHome(String imageHome) {
        this.imageHome = imageHome;
    }

    public String getVideoHome() {
        return videoHome;
    }

    public void setVideoHome(String videoHome) {
        this.videoHome = videoHome;
    }

    public int getMaxImage() {
        return maxImage;
    }

    public void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The message shown when the user asks for a capture that the status leaves out. */
    public String getSingleOptMessage() {
        return singleOptMessage;
    }

    /**
     * Each set call writes straight into the single config object it holds and returns the
     * builder, so calls can be chained. duration and status are never touched, so a built config
     * has 0 for both unless the setters are used afterwards.
     */
    public static class Builder {

        private final JCameraConfig config = new JCameraConfig();

        public Builder setImageHome(String imageHome) {
            config.imageHome = imageHome;
            return this;
        }

        public Builder setVideoHome(String videoHome) {
            config.videoHome = videoHome;
            return this;
        }

        public Builder setMaxImage(int maxImage) {
            config.maxImage = maxImage;
            return this;
        }

        public Builder setMaxDelay(int maxDelay) {
            config.maxDelay = maxDelay;
            return this;
        }

        /**
         * Returns the same object each time rather than a copy. A set call made on the builder
         * after build() still changes the config already returned.
         */
        public JCameraConfig build() {
            return config;
        }
    }
}
