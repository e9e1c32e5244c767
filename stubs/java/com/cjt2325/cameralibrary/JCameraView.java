package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the camera view library's JCameraView (com.cjt2325.cameralibrary, a camera device
 * library that no registry serves). There is no camera: while the view is resumed its preview is
 * a made-up picture, a blue field with a white bar that moves with time. A tap on the capture
 * button hands that picture on as the photo; a long press records it as an H.264 MP4 (encoded by
 * jcodec) into the save path until a second tap or the duration, and hands on the file and its
 * first frame; the back button quits.
 */
public class JCameraView extends FrameLayout {

    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static final int FPS = 5;

    private final Button captureButton;
    private String saveVideoPath = "";
    private int features = BUTTON_STATE_BOTH;
    private int duration = 10 * 1000;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private boolean previewing;

    private SequenceEncoder encoder;
    private File videoFile;
    private Bitmap firstFrame;
    private long recordStart;

    private final Runnable recordFrame = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - recordStart;
            int[] pixels = frame(elapsed);
            if (firstFrame == null) {
                firstFrame = Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            }
            try {
                encoder.encodeNativeFrame(picture(pixels));
            } catch (IOException e) {
                cancelRecording();
                if (errorListener != null) {
                    errorListener.onError();
                }
                return;
            }
            if (elapsed >= duration) {
                stopRecording();
            } else {
                postDelayed(this, 1000 / FPS);
            }
        }
    };

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jCameraListener != null) {
                    jCameraListener.quit();
                }
            }
        });
        captureButton = new Button(context);
        captureButton.setText("拍摄");
        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (encoder != null) {
                    stopRecording();
                } else if (features == BUTTON_STATE_ONLY_RECORDER) {
                    singleOptError();
                } else if (previewing && jCameraListener != null) {
                    int[] pixels = frame(SystemClock.uptimeMillis());
                    jCameraListener.captureSuccess(Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
                }
            }
        });
        captureButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (features == BUTTON_STATE_ONLY_CAPTURE) {
                    singleOptError();
                } else if (previewing && encoder == null) {
                    startRecording();
                }
                return true;
            }
        });
        bar.addView(back);
        bar.addView(captureButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setFeatures(int state) {
        features = state;
    }

    /** The recording's bit rate; the stand-in's encoder chooses its own. */
    public void setMediaQuality(int quality) {
    }

    /** The fork's setting for several photos in one go; the stand-in takes one photo a tap. */
    public void setImageLimit(int mode, int maxImage) {
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    /** Opens the camera: the preview runs and captures can be taken. */
    public void onResume() {
        previewing = true;
    }

    /** Closes the camera; a recording under way is dropped. */
    public void onPause() {
        previewing = false;
        cancelRecording();
    }

    private void singleOptError() {
        if (errorListener != null) {
            errorListener.onSingleOptError();
        }
    }

    private void startRecording() {
        File dir = new File(saveVideoPath);
        dir.mkdirs();
        videoFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        try {
            encoder = SequenceEncoder.createSequenceEncoder(videoFile, FPS);
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        firstFrame = null;
        recordStart = SystemClock.uptimeMillis();
        captureButton.setText("停止");
        post(recordFrame);
    }

    private void stopRecording() {
        removeCallbacks(recordFrame);
        captureButton.setText("拍摄");
        try {
            encoder.finish();
        } catch (IOException e) {
            cancelRecording();
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        encoder = null;
        if (jCameraListener != null) {
            jCameraListener.recordSuccess(videoFile.getAbsolutePath(), firstFrame);
        }
    }

    private void cancelRecording() {
        if (encoder != null) {
            removeCallbacks(recordFrame);
            captureButton.setText("拍摄");
            encoder = null;
            videoFile.delete();
        }
    }

    /** The preview at a moment: a blue field with a white bar that crosses it every few seconds. */
    private static int[] frame(long millis) {
        int[] pixels = new int[WIDTH * HEIGHT];
        int bar = (int) (millis / 10 % WIDTH);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                pixels[y * WIDTH + x] = Math.abs(x - bar) < 8 ? Color.WHITE : 0xFF3366AA;
            }
        }
        return pixels;
    }

    private static Picture picture(int[] pixels) {
        Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            rgb[3 * i] = (byte) (Color.red(pixels[i]) - 128);
            rgb[3 * i + 1] = (byte) (Color.green(pixels[i]) - 128);
            rgb[3 * i + 2] = (byte) (Color.blue(pixels[i]) - 128);
        }
        return picture;
    }
}
