/*
 * Records a voice clip, plays it back, shows a floating timer window and uploads the clip to build
 * a voice Attachment for the chat. One process-wide instance keeps the application context and an
 * int state: startRecording moves 0 to 1, stopRecording moves to 2 or back to 0, startPlayback
 * sets 3, stopPlayback sets 2, and reset returns to 0. initRecorder must run before
 * startRecording. A single AsyncTask timer is restarted by both recording and playback. It sends
 * the elapsed milliseconds to the RecordListener and, while the float view exists, posts them to
 * EventBus. upload checks the network, may ask for confirmation on mobile data, then sends the
 * file to the cloud disk and reports the outcome through the listener.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ChatAppHost;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppActivityTracker;
import com.elnoren.mobile.chat.event.VoiceProgressEvent;
import com.elnoren.mobile.chat.widget.VoiceTimeView;
import com.elnoren.mobile.clouddisk.CloudDiskUploader;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.upload.FileUploader;
import com.elnoren.mobile.group.AttVoice;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.FileRelation;
import com.fanzhou.loader.Result;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.hyphenate.util.VoiceRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecordManager {

    /**
     * Bound to the looper of the thread that first builds the singleton; it is handed to
     * VoiceRecorder in initRecorder.
     */
    private Handler handler = new Handler();
    private VoiceRecordManager.RecordListener listener;
    protected Context context;
    private MediaPlayer mediaPlayer;
    private VoiceRecorder voiceRecorder;

    private int state = 0; // 0未录制， 1录制中， 2已录制， 3播放中
    /**
     * Set when recording starts; the upload stores it as the create time.
     */
    private long recordStartTime = 0; // 毫秒
    /**
     * Base for every elapsed-time value; each startTimer resets it, and showFloatView reads it for
     * the window's first text.
     */
    private long timerStartTime = 0;
    /**
     * Set from the value VoiceRecorder.stopRecoding returns; it is cast to int when the attachment
     * is built.
     */
    private long recordDuration = 0;
    private File voiceFile;
    private String fileName;
    /**
     * Blocks a second upload while one is running. Every success and failure branch of the upload
     * callbacks clears it, and so does a missing file.
     */
    private boolean uploading = false;

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private VoiceTimeView floatView = null;
    private AsyncTask<Void, Long, Void> progressTask;
    /**
     * Used with the UTC zone, so an elapsed time formats as minutes and seconds, e.g. 75000 ms
     * gives "1:15".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");

    private static VoiceRecordManager instance;

    /**
     * Holds the text after the file name's last dot; it becomes the attachment type on a
     * cloud-disk upload.
     */
    private String fileSuffix = "";
    private static CloudDiskUploader cloudDiskUploader;

    private static Executor executor = ExecutorProvider.getExecutor();

    private VoiceRecordManager(Context context) {
        this.context = context;
    }

    public interface RecordListener {
        void onRecordStart();
        void onRecordProgress(long duration);
        void onAttachmentReady(Attachment attachment);
        void onRecordStop();
        void onRecordFailed();

        void onUploadStart();
        void onUploadFailed();

        void onPlayStart();
        void onPlayComplete();

        void onFloatViewClick();
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    public File getVoiceFile() {
        return voiceFile;
    }

    /**
     * Stores the application context instead of the caller's context. The first caller creates the
     * instance, and later contexts are ignored.
     */
    public static VoiceRecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceRecordManager(context.getApplicationContext());
        }
        return instance;
    }

    public void initRecorder() {
        voiceRecorder = new VoiceRecorder(handler);
    }


    /**
     * Needs a recorded clip, because voiceFile is set by stopRecording, and does nothing if the
     * file is gone. An existing player is reused; otherwise a new one is prepared. The input
     * stream can be closed right after setDataSource because the player has taken the file
     * descriptor.
     */
    public void startPlayback() {
        if (voiceFile.exists()) {
            if (mediaPlayer == null) {
                AudioManager am = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
                mediaPlayer = new MediaPlayer();
                //mode里面有几个常量对应不同声音的模式
                am.setMode(AudioManager.MODE_NORMAL);
                am.setSpeakerphoneOn(false);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    FileInputStream fis = new FileInputStream(voiceFile);
                    try {
                        mediaPlayer.setDataSource(fis.getFD());
                    } finally {
                        fis.close();
                    }
                    mediaPlayer.prepare();
                    // When playback finishes, stopPlayback cancels the timer, returns the state to
                    // 2 and calls onPlayComplete.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer arg0) {
                            stopPlayback();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }
            }
            // Not reached when preparing the player failed above.
            state = 3;
            startTimer();
            if (listener != null)
                listener.onPlayStart();
            mediaPlayer.start();
        }
    }

    /**
     * Cancels any running loop first, so only one timer ever publishes. The loop runs on the
     * shared executor, and onProgressUpdate arrives on the main thread.
     */
    private void startTimer() {
        timerStartTime = System.currentTimeMillis();
        if (progressTask != null && !progressTask.isCancelled()) {
            progressTask.cancel(true);
        }
        progressTask = new AsyncTask<Void, Long, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                while (!isCancelled()) {
                    // Publishes about once per second; the first value is close to 0.
                    publishProgress(System.currentTimeMillis() - timerStartTime);
                    if (floatView != null) {
                        // Posted from the background thread, and only while a float view exists,
                        // so the window can show the running time.
                        EventBus.getDefault().post(new VoiceProgressEvent(System.currentTimeMillis() - timerStartTime));
                    }
                    SystemClock.sleep(1000);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                // Drops updates that were queued before a cancel, so no progress arrives after a
                // stop.
                if(!isCancelled()){
                    long mills = values[0];
                    if (listener != null)
                        listener.onRecordProgress(mills);
                    //当录音时间大于等于30分钟
                    if (state == 1) {
                        // The limit is 30 × 60 × 1000 = 1,800,000 ms. Ticks come about once a
                        // second, so recording stops at the first tick at or past the limit. The
                        // state check keeps playback from being cut off.
                        if (mills >= 30 * 60 * 1000) {
                            stopRecording();
                            ToastUtil.showToast(context, "录音时长不能超过30分钟");
                        }
                    }
                }
            }
        }.executeOnExecutor(executor);
    }

    public void startRecording() {
        // The timestamp to the second becomes both the recorder's file name and the attachment's
        // file title.
        fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        try {
            voiceRecorder.startRecording(null, fileName, context);
            // VoiceRecorder can return without recording. That case is treated like a permission
            // error, and the state is left unchanged.
            if(!voiceRecorder.isRecording() ){
                ToastUtil.showToast(context, "请检查是否开启录音权限!");
            }else {
                state = 1;
                recordStartTime = System.currentTimeMillis();
                startTimer();
                if (listener != null)
                    listener.onRecordStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, "请检查是否开启录音权限!");
        }
    }

    /**
     * Probes the microphone by opening a 44.1 kHz stereo 16-bit AudioRecord and trying to start
     * it. It returns true only if the recorder actually reaches the recording state.
     */
    public static boolean checkRecordPermission(){
        //检查录音权限
        boolean isCanRecord = true;
        int minBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, minBuffer);
        try {
            audioRecord.startRecording();
        }catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The AudioRecord is released on both paths.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){     // 录音可能被禁止了
            isCanRecord = false;
            audioRecord.release();
        } else{
            audioRecord.stop();
            audioRecord.release();
        }
        return isCanRecord;
    }

    /**
     * Any duration above 0 other than 401 keeps the clip and moves to state 2. A duration of 401
     * shows the no-permission message. Anything else, including the 0 left when stopRecoding
     * throws, shows the too-short message. Both failure cases set state 0.
     */
    public void stopRecording() {
        int duration = 0;
        try {
            duration = voiceRecorder.stopRecoding();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String noPermission = context.getResources().getString(R.string.recording_without_permission);
        String tooShort = context.getResources().getString(R.string.the_recording_time_is_too_short);

        // The timer is cancelled before the state changes, so no further progress is reported for
        // this recording.
        progressTask.cancel(true);
        if (duration > 0 && duration != 401){
            recordDuration = duration;
            voiceFile = new File(voiceRecorder.getVoiceFilePath());
            state = 2;
            if (listener != null)
                listener.onRecordStop();
        } else if(duration == 401){
            ToastUtil.showToast(context, noPermission);
            state = 0;
        } else {
            ToastUtil.showToast(context, tooShort);
            state = 0;
        }
        // Called only when no clip was kept.
        if (state == 0 && listener != null)
            listener.onRecordFailed();
    }

    /**
     * The player is released only while it is still playing. The state becomes 2 whatever
     * happened.
     */
    public void stopPlayback() {
        progressTask.cancel(true);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = 2;
        if (listener != null)
            listener.onPlayComplete();
    }

    public void removeFloatView() {
        if(floatView != null) {
            //移除悬浮窗口
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * Replaces any window already shown and starts it with the time elapsed since timerStartTime.
     * Clicking it removes it and calls onFloatViewClick.
     */
    public void showFloatView() {
        if (floatView != null) {
            removeFloatView();
        }
        floatView = new VoiceTimeView(context);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        floatView.setText(timeFormat.format(System.currentTimeMillis() - timerStartTime));
        floatView.setBackgroundResource(R.drawable.record_voice_pop);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(floatView);
                floatView = null;
                if (listener != null) {
                    listener.onFloatViewClick();
                }
            }
        });
        windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        // The stored context is the application context, so the application must be a ChatAppHost
        // for this cast to work.
        layoutParams = ((ChatAppHost) context).getFloatWindowParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = 1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.x = 0;
        layoutParams.y = 0;

        // A 72 dp square at the top-left corner of the screen.
        layoutParams.width = (int) DisplayUtils.dpToPx(context, 72);
        layoutParams.height = (int) DisplayUtils.dpToPx(context, 72);
        windowManager.addView(floatView, layoutParams);
    }

    /**
     * Cancels the timer, drops the listener and clears the clip; the singleton itself stays alive.
     */
    public void release() {
        if (progressTask != null) {
            progressTask.cancel(true);
        }
        listener = null;
        reset();
    }

    /**
     * Calls are ignored while an upload is running. With no network, only a toast is shown. On
     * mobile data, a file of at least 1,048,576 bytes asks first: a 2 MB clip shows the dialog, a
     * 500 KB clip uploads directly.
     */
    public void upload() {
        if (this.uploading)
            return;
        if (!NetworkUtils.isConnected(context)) {
            ToastUtil.showToast(context, "网络已断开");
            return;
        } else if (NetworkUtils.isMobileConnected(context) && voiceFile != null && voiceFile.length() >= 1 * 1024 * 1024) {
            //如果网络是移动
            showMobileNetworkDialog();
        } else {
            uploading = true;
            uploadToCloudDisk(voiceFile);
        }
    }

    /**
     * Uses the activity the tracker reports as current, because the manager holds only the
     * application context. Only the OK button sets uploading and starts the upload; cancel leaves
     * everything unchanged.
     */
    private void showMobileNetworkDialog() {
        Activity activity = AppActivityTracker.getInstance().getCurrentActivity();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("当前为2G/3G/4G网络,\n是否仍要上传录音?");
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploading = true;
                uploadToCloudDisk(voiceFile);
            }
        });
        dialog.show();
    }

    /**
     * Sends the file with FileUploader and builds the voice from the first returned relation's
     * url, crc, objectid and suffix. A success with no relations clears uploading but calls no
     * listener method.
     */
    private void uploadToElnoren(final File file) {
        if (file != null && file.exists()) {
            if (listener != null)
                listener.onUploadStart();
            List<String> path = new ArrayList<String>();
            path.add(file.getAbsolutePath());
            FileUploader.upload(context, path,
                    new FileUploader.UploadCallback() {
                        @Override
                        public void onSuccess(List<FileRelation> relations) {
                            uploading = false;
                            if (relations != null && !relations.isEmpty()) {
                                FileRelation relation = relations.get(0);
                                AttVoice attVoice = new AttVoice();
                                attVoice.setCreateTime(recordStartTime);
                                attVoice.setSize(file.length());
                                attVoice.setDuration((int) recordDuration);
                                attVoice.setUrl(relation.getUrl());
                                attVoice.setObjectId(relation.getCrc());
                                attVoice.setObjectId2(relation.getObjectid());
                                attVoice.setFileTitle(fileName);
                                attVoice.setType(relation.getSuffix());
                                Attachment attachment = new Attachment();
                                attachment.setAttachmentType(26);
                                attachment.setAtt_voice(attVoice);
                                // Every field is copied into attVoice before reset clears the
                                // state, releases the player and removes the float view.
                                reset();
                                if (listener != null) {
                                    listener.onAttachmentReady(attachment);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            if (listener != null)
                                listener.onUploadFailed();
                            uploading = false;
                            ToastUtil.showToast(context, msg);
                        }
                    });
        } else {
            uploading = false;
        }
    }

    /**
     * Uploads the file to the cloud disk; only the final result is used, and the start and
     * progress callbacks change nothing. The type comes from the path, e.g. "/a/b/clip.amr" gives
     * "clip.amr" and then "amr". A name without a dot is kept whole, since lastIndexOf returns -1.
     */
    private void uploadToCloudDisk(final File file) {
        if (file != null && file.exists()) {
            if (listener != null)
                listener.onUploadStart();
            cloudDiskUploader = new CloudDiskUploader(file,context);
            String path = file.getPath();
            fileSuffix = path.substring(path.lastIndexOf("/") + 1, path.length());
            fileSuffix = fileSuffix.substring(fileSuffix.lastIndexOf(".")+1, fileSuffix.length());
            cloudDiskUploader.setUploadCallback(new CloudDiskUploader.ImageUploadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(Result result) {
                    // Success needs a non-empty body, "result" set to true and a non-empty
                    // "objectId". That id goes into objectId2, while the url and objectId stay
                    // empty. Every other case calls onUploadFailed, clears uploading and shows a
                    // toast.
                    String resultJson = result.getRawData();
                    if (!TextUtils.isEmpty(resultJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultJson);
                            if (jsonObject.optBoolean("result")) {
                                String data = jsonObject.optString("objectId");
                                if (!StringUtils.isEmpty(data)) {
                                    uploading = false;
                                    AttVoice attVoice = new AttVoice();
                                    attVoice.setCreateTime(recordStartTime);
                                    attVoice.setSize(file.length());
                                    attVoice.setDuration((int) recordDuration);
                                    attVoice.setUrl("");
                                    attVoice.setObjectId("");
                                    attVoice.setObjectId2(data);
                                    attVoice.setFileTitle(fileName);
                                    attVoice.setType(fileSuffix);
                                    Attachment attachment = new Attachment();
                                    attachment.setAttachmentType(26);
                                    attachment.setAtt_voice(attVoice);
                                    reset();
                                    if (listener != null) {
                                        listener.onAttachmentReady(attachment);
                                    }
                                } else {
                                    if (listener != null)
                                        listener.onUploadFailed();
                                    uploading = false;
                                    ToastUtil.showToast(context, "上传失败!");
                                }
                            } else {
                                if (listener != null)
                                    listener.onUploadFailed();
                                uploading = false;
                                ToastUtil.showToast(context, "上传失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onUploadFailed();
                            uploading = false;
                            ToastUtil.showToast(context, "上传失败!");
                        }
                    } else {
                        if (listener != null)
                            listener.onUploadFailed();
                        uploading = false;
                        ToastUtil.showToast(context, "上传失败!");
                    }
                }

                @Override
                public void onProgress(int progress, int max) {
                    int i = (int) (progress * 1.0d / max * 100);
                }
            });
            cloudDiskUploader.execute();
        } else {
            uploading = false;
        }
    }

    /**
     * Drops the reference to the file without deleting it. The timer and the uploading flag are
     * not touched here.
     */
    private void reset() {
        if (voiceFile != null) {
            voiceFile = null;
        }
        state = 0;
        recordStartTime = 0;
        recordDuration = 0;
        fileName = "";
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    public boolean isUploading() {
        return uploading;
    }

}
