/*
 * Carries the camera screen's result back to the caller as a Parcel: the kind of capture as an
 * int, the photo Uris and the video Uri. The photo list is written with writeTypedList and read
 * into a fresh list, and the video goes through writeParcelable and readParcelable.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the camera screen hands back under the "data" extra: the kind of capture (1 photos,
 * 2 a video), the photos (for a video, its first frame) and the video.
 */
public class JCameraResult implements Parcelable {

    private int optMode;
    private List<Uri> imageUris;
    private Uri videoUri;

    public JCameraResult() {
    }

    /**
     * imageUris is given a new list before readTypedList fills it. That call cannot replace the
     * reference, so after reading imageUris is never null, though it may be empty.
     */
    protected JCameraResult(Parcel in) {
        optMode = in.readInt();
        imageUris = new ArrayList<Uri>();
        in.readTypedList(imageUris, Uri.CREATOR);
        // Read with Uri's class loader so the platform can find the Uri type. A null videoUri
        // written by writeParcelable reads back as null.
        videoUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(optMode);
        dest.writeTypedList(imageUris);
        dest.writeParcelable(videoUri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JCameraResult> CREATOR = new Creator<JCameraResult>() {
        @Override
        public JCameraResult createFromParcel(Parcel in) {
            return new JCameraResult(in);
        }

        @Override
        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };

    public int getOptMode() {
        return optMode;
    }

    public void setOptMode(int optMode) {
        this.optMode = optMode;
    }

    public List<Uri> getImageUris() {
        return imageUris;
    }

    public void setImageUris(List<Uri> imageUris) {
        this.imageUris = imageUris;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }
}
