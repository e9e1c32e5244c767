package com.cjt2325.cameralibrary.listener;

/**
 * Stand-in for the camera view library's error callback (com.cjt2325.cameralibrary, a camera
 * device library that no registry serves), with the members the app's camera screen implements.
 */
public interface ErrorListener {

    /** The camera could not be opened. */
    void onError();

    /** Recording could not use the microphone; the message says why. */
    void AudioPermissionError(String msg);

    /** The user asked for the kind of capture that the features leave out. */
    void onSingleOptError();
}
