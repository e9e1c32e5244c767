package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the camera view library's capture callback (com.cjt2325.cameralibrary, a camera
 * device library that no registry serves), with the members the app's camera screen implements.
 */
public interface JCameraListener {

    /** A photo was taken. */
    void captureSuccess(Bitmap bitmap);

    /** A video was recorded to the file at url; firstFrame is its first picture. */
    void recordSuccess(String url, Bitmap firstFrame);

    /** The user left the camera without a capture. */
    void quit();

    /** Several photos were taken and saved. */
    void captureListSuccess(List<Uri> imageUris);
}
