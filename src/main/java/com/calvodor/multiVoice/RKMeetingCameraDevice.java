package com.calvodor.multiVoice;

/**
 * A camera to send video from, by its Android camera id (0 the rear one, 1 the front one).
 */
public enum RKMeetingCameraDevice
{
    CAMERA_REAR(0), CAMERA_FRONT(1);

    private final int camera;

    RKMeetingCameraDevice(int camera)
    {
        this.camera = camera;
    }

    public int getCamera()
    {
        return camera;
    }
}
