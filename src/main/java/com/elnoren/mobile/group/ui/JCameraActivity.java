/*
 * Full-screen camera screen started for a result. It builds a JCameraConfig from the launching
 * intent, fills in default folders, image limit, recording length and feature flags, and passes
 * these settings to a JCameraView. Permissions are checked after setup, and the view is resumed
 * only once permissionGranted is true, either in onResume or when the permission dialog answers.
 * Capture and recording callbacks write JPEG files into the image folder and finish with
 * RESULT_OK, carrying a JCameraResult under the "data" extra. Empty captures finish without a
 * result, and failed saves finish with RESULT_CANCELED.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.downloadcenter.util.MessageUtil;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.util.AppConstants;
import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JCameraActivity extends BaseActivity {

    /**
     * Image limit used when the incoming config leaves it at 0.
     */
    private static final int DEFAULT_MAX_IMAGE = 9;

    /**
     * Recording length in milliseconds (30 * 1000 = 30000), used when the config's duration is 0.
     */
    private static final int DEFAULT_DURATION = 30 * 1000;

    /**
     * Settings for this session; initConfig makes it non-null before any other method reads it.
     */
    private JCameraConfig config;

    private JCameraView cameraView;

    /**
     * Values stored in JCameraResult.optMode: MODE_IMAGE for photo results and MODE_IMAGE_VIDEO
     * for a recording with its first-frame image; no method here sets MODE_NONE.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_IMAGE = 1;
    public static final int MODE_IMAGE_VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏
        setContentView(R.layout.activity_jcamera);
        // Order matters: initCameraView reads config, so initConfig must run first, and
        // checkPermissions needs cameraView to exist because a later grant resumes it.
        initConfig();
        initCameraView();
        checkPermissions();
    }

    private void initCameraView() {
        cameraView = (JCameraView) findViewById(R.id.jcameraview);
        cameraView.setSaveVideoPath(config.getVideoHome());
        cameraView.setFeatures(config.getStatus());
        cameraView.setMediaQuality(1600000);
        // The first argument is passed through unchanged, and the second caps the number of images
        // at the config's limit, which is 9 when the caller gave 0.
        cameraView.setImageLimit(65280, config.getMaxImage());
        cameraView.setDuration(config.getDuration());// 视频录制的最长时间
        // These callbacks only report to the user; none of them finishes the activity.
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                Log.i("CJT", "open camera error");
                // No toast is raised while the screen is finishing, and runOnUiThread makes it
                // show on the UI thread whatever thread reports the error.
                if (!isFinishing())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(JCameraActivity.this, "open camera error");
                        }
                    });

            }

            @Override
            public void AudioPermissionError(String msg) {
                Log.i("CJT", "AudioPermissionError");
                if (!isFinishing())
                    ToastUtil.showToast(JCameraActivity.this, msg);
            }

            @Override
            public void onSingleOptError() {
                // The message is optional; when the config's singleOptMessage is empty, nothing is
                // shown.
                if (!StringUtils.isEmpty(config.getSingleOptMessage())) {
                    MessageUtil.showMessage(JCameraActivity.this, config.getSingleOptMessage());
                }
            }
        });
        cameraView.setJCameraLisenter(new JCameraListener() {

            @Override
            public void captureSuccess(Bitmap bitmap) {
                // 返回空图片时直接取消
                if (bitmap == null) {
                    finish();
                    cancelAndFinish();
                    return;
                }
                // The image folder path ends in a separator, so appending the timestamped name
                // gives a full file path inside it.
                String imagePath = config.getImageHome() + generateImageFileName();
                Uri imageUri = Uri.fromFile(new File(imagePath));
                // The bitmap is saved at JPEG quality 100, and the photo is returned only when the
                // save reports success; otherwise the caller gets RESULT_CANCELED.
                boolean success = ImageLoader2.saveBitmap(bitmap, imagePath, Bitmap.CompressFormat.JPEG, 100);
                if (success) {
                    List<Uri> imageUris = new ArrayList<Uri>();
                    imageUris.add(imageUri);
                    returnResult(MODE_IMAGE, imageUris, null);
                } else {
                    cancelAndFinish();
                }
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {

                // The first frame goes into the image folder under a timestamped JPEG name, and
                // its file URI is returned as the single image beside the video.
                String imagePath = config.getImageHome() + generateImageFileName();
                Uri firstFrameUri = Uri.fromFile(new File(imagePath));
                ImageLoader2.saveBitmap(firstFrame, imagePath, Bitmap.CompressFormat.JPEG, 100);

                // The recording's location arrives from the view as a string and is parsed into a
                // Uri as given.
                Uri videoUri = Uri.parse(url);

                returnSingleResult(MODE_IMAGE_VIDEO, firstFrameUri, videoUri);
            }

            @Override
            public void quit() {
                // Quitting finishes without calling setResult, so the caller receives
                // RESULT_CANCELED, which is the Activity default.
                finish();
            }

            @Override
            public void captureListSuccess(List<Uri> imageUris) {
                // A null or empty list finishes without a result; otherwise the photos go back as
                // a MODE_IMAGE result with no video.
                if (imageUris == null || imageUris.isEmpty()) {
                    finish();
                } else {
                    returnResult(MODE_IMAGE, imageUris, null);
                }
            }
        });
    }

    /**
     * Wraps the single image URI in a one-element list so the result has the same shape as
     * multi-image results, then finishes with RESULT_OK.
     */
    private void returnSingleResult(int optMode, Uri imageUri, Uri videoUri) {
        JCameraResult result = new JCameraResult();
        List<Uri> imageUris = new ArrayList<Uri>();
        imageUris.add(imageUri);
        result.setImageUris(imageUris);
        result.setOptMode(optMode);
        result.setVideoUri(videoUri);

        Intent data = new Intent();
        // Callers read the JCameraResult back from the "data" extra of the returned Intent.
        data.putExtra("data", result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Unlike returnSingleResult, this stores the list it is passed as given instead of building a
     * new one.
     */
    private void returnResult(int optMode, List<Uri> imageUris, Uri videoUri) {
        JCameraResult result = new JCameraResult();
        result.setImageUris(imageUris);
        result.setOptMode(optMode);
        result.setVideoUri(videoUri);

        Intent data = new Intent();
        data.putExtra("data", result);
        setResult(RESULT_OK, data);
        finish();
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Builds a name from the current local time to the second, in the pattern yyyyMMdd HHmmss
     * followed by .jpg; callers put the image folder in front of it.
     */
    private String generateImageFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
        String dateStr = sdf.format(new Date());
        return dateStr + ".jpg";
    }

    /**
     * Takes the "config" parcelable from the intent extras, or uses a new JCameraConfig when there
     * are no extras or no such entry, then replaces empty or zero fields with defaults so later
     * code can rely on every field.
     */
    private void initConfig() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                config = (JCameraConfig) bundle.getParcelable("config");
            }
        }
        if (config == null) {
            config = new JCameraConfig();
        }
        if (StringUtils.isEmpty(config.getImageHome())) {
            // Default folders sit under AppConstants.DATA_DIR and end in a separator, because file
            // names are appended to them by string concatenation.
            config.setImageHome(AppConstants.DATA_DIR + File.separator + "images" + File.separator);
        }

        if (StringUtils.isEmpty(config.getVideoHome())) {
            config.setVideoHome(AppConstants.DATA_DIR + File.separator + "video_cache" + File.separator);
        }

        // Both folders are created up front, including parent folders, so saves and recordings
        // have a directory to write into; the mkdirs result isn't checked.
        File dirImage = new File(config.getImageHome());
        File dirVideo = new File(config.getVideoHome());
        if (!dirImage.exists()) {
            dirImage.mkdirs();
        }
        if (!dirVideo.exists()) {
            dirVideo.mkdirs();
        }
        // Zero counts as unset for the image limit, duration and status, so a caller cannot ask
        // for 0 in any of them.
        if (config.getMaxImage() == 0) {
            config.setMaxImage(DEFAULT_MAX_IMAGE);
        }

        if (config.getDuration() == 0) {
            config.setDuration(DEFAULT_DURATION);
        }

        if (config.getStatus() == 0) {
            config.setStatus(259);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On API 19 and later, immersive sticky mode hides both the status bar and the navigation
        // bar and lets them reappear only briefly on a swipe; older versions hide only the status
        // bar. This runs in onStart, so it is applied again each time the screen comes back into
        // view.
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens here only after permissions are confirmed; when they were missing at
        // launch, onRequestPermissionsResult resumes it instead.
        if (permissionGranted) {
            cameraView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise its own permission answer.
     */
    private final int REQUEST_PERMISSION_CODE = 100;
    /**
     * Gate for opening the camera in onResume; only checkPermissions and
     * onRequestPermissionsResult set it.
     */
    private boolean permissionGranted = false;

    /**
     * Below API M, permissions are granted at install time, so permissionGranted is set to true there
     * without a request.
     */
    private void checkPermissions() {
        // On M and later, all three permissions must already be granted; if any one is missing,
        // all three are requested together and the camera stays closed until the answer arrives.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA},
                        REQUEST_PERMISSION_CODE);
                permissionGranted = false;
            }
        } else {
            permissionGranted = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are read in the order the permissions were requested: storage, audio, then
        // camera. Any denial shows a hint to enable the permissions in settings and closes the
        // screen, and only three grants open the camera.
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length >= 1) {
            int denyCount = 0;
            denyCount += grantResults[0] != PackageManager.PERMISSION_GRANTED ? 1 : 0;
            denyCount += grantResults[1] != PackageManager.PERMISSION_GRANTED ? 1 : 0;
            denyCount += grantResults[2] != PackageManager.PERMISSION_GRANTED ? 1 : 0;
            if (denyCount == 0) {
                permissionGranted = true;
                cameraView.onResume();
            } else {
                Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Convenience overload that passes 0 as maxDelay.
     */
    public static void start(Activity activity, String imageHome, String videoHome, int maxImageNum, int requestCode) {
        start(activity, imageHome, videoHome, maxImageNum, 0, requestCode);
    }

    /**
     * Builds the config from separate values without setting duration or status, so initConfig
     * gives them defaults if the builder leaves them at 0; a maxImageNum of 0 likewise becomes 9.
     */
    public static void start(Activity activity, String imageHome, String videoHome, int maxImageNum, int maxDelay, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelable("config",
                new JCameraConfig.Builder()
                        .setMaxDelay(maxDelay)
                        .setImageHome(imageHome)
                        .setMaxImage(maxImageNum)
                        .setVideoHome(videoHome)
                        .build());
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes a prepared config through as given; initConfig still fills any empty folder or zero
     * field.
     */
    public static void start(Activity activity, JCameraConfig config, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelable("config", config);
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }
}
