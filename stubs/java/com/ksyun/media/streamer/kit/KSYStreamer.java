package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the KSY streamer (the camera and the native encoder that pushes a live, a device
 * no registry serves). The camera preview is reported ready at once and no frames are taken; a
 * push is the opening of a connection to the push address (a POST, which the stand-in server
 * takes as the stream starting), and stopping it a DELETE to the same address. The listeners are
 * told on the main thread, as the SDK tells them.
 */
public class KSYStreamer {

    public static final int CAMERA_FACING_FRONT = 1;
    public static final int CAMERA_FACING_BACK = 0;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private String url;
    private int cameraFacing = CAMERA_FACING_FRONT;
    private boolean previewing;
    private volatile boolean streaming;

    public KSYStreamer(Context context) {
    }

    public void setDisplayPreview(TextureView view) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public void switchCamera() {
        cameraFacing = cameraFacing == CAMERA_FACING_FRONT ? CAMERA_FACING_BACK : CAMERA_FACING_FRONT;
    }

    public void startCameraPreview() {
        previewing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (previewing && infoListener != null) {
                    infoListener.onInfo(StreamerConstants.KSY_STREAMER_CAMERA_INIT_DONE, 0, 0);
                }
            }
        });
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    /** Starts pushing to the URL set; false when there is no camera preview or no URL. */
    public boolean startStream() {
        if (!previewing || url == null || streaming) {
            return false;
        }
        streaming = true;
        final String pushUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean opened = send(pushUrl, "POST");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (opened && infoListener != null) {
                            infoListener.onInfo(StreamerConstants.KSY_STREAMER_OPEN_STREAM_SUCCESS, 0, 0);
                        } else if (!opened) {
                            streaming = false;
                            if (errorListener != null) {
                                errorListener.onError(StreamerConstants.KSY_STREAMER_ERROR_CONNECT_FAILED, 0, 0);
                            }
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    public boolean stopStream() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        final String pushUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(pushUrl, "DELETE");
            }
        }).start();
        return true;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
        stopStream();
        previewing = false;
    }

    private static boolean send(String address, String method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            boolean ok = connection.getResponseCode() == 200;
            connection.getInputStream().close();
            connection.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }
}
