/*
 * Plays one video in a SurfaceView from a path given in the starting intent, with a play/pause
 * button, a seek bar, elapsed and total time labels, and a long-press menu to forward the video,
 * upload it to a cloud folder or save it to the gallery. A path starting with http is first looked
 * up in a local cache; if it is not there, Downloader fetches it and VideoDownloadCallback points
 * videoPath at the cached file and starts playback. playVideo builds a MediaPlayer and prepares it
 * asynchronously, and startPlayback, run when preparation finishes, sizes the surface, sets the
 * seek bar range and starts a thread that copies the player position into the seek bar every 500
 * ms while progressRunning is true. The field videoPath is shared by playback, forwarding, cloud
 * upload and gallery save. releasePlayer and resetPlayback return the controls to an idle state
 * after completion, errors or leaving the screen.
 */
package com.elnoren.mobile.note.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.util.PopupRegistry;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.Downloader;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.clouddisk.FileUploadTask;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.fanzhou.loader.Result;
import com.fanzhou.storage.PathUtil;
import com.fanzhou.storage.StorageManager;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for its MediaPlayer, surface holder, seek bar and clicks, so
 * the setters in onCreate and playVideo route all those callbacks to the methods below.
 */
public class VideoViewActivity extends BaseActivity
        implements OnBufferingUpdateListener, OnCompletionListener,
        OnVideoSizeChangedListener, SurfaceHolder.Callback,
        OnErrorListener, SeekBar.OnSeekBarChangeListener,  OnInfoListener,
        OnSeekCompleteListener, OnClickListener {
    /**
     * Values of the video_type extra. TYPE_LOCAL plays the path directly; any other value is
     * treated as network, but a network path that does not start with http is still played
     * directly.
     */
    public static final int TYPE_NETWORK = 0;
    public static final int TYPE_LOCAL = 1;
    /**
     * Tag for the single video download; each VideoDownloadCallback handler ignores events for
     * other tags, and onDestroy stops the download by this tag.
     */
    private static final String downloadTag = "videofile";
    /**
     * Request code matched in onActivityResult to recognise the cloud folder picker's answer.
     */
    private static final int REQUEST_CLOUD_FOLDER = 16537;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    /**
     * Set to null by releasePlayer and by the back button; playVideo assigns a new instance, and
     * the play button and replay build a fresh one when it is null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Fetched in playVideo and read by startPlayback to fit the video to the screen.
     */
    private Display display;
    private int videoWidth;
    private int videoHeight;

    // 提示用户视频正在加载
    private View loadingView;
    private ImageButton playPauseButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private String totalTimeString;
    private String currentTimeString;

    /**
     * Loop flag of the polling thread started by startProgressUpdates; clearing it ends that
     * thread after its current 500 ms sleep.
     */
    private boolean progressRunning;
    /**
     * True after a pause by the user or by losing the surface. It tells the play button to resume
     * where the video stopped instead of seeking to 0 and starting a new polling thread.
     */
    private boolean paused = false;
    /**
     * Starts as the intent path and is replaced by the cache file path once the video is cached or
     * downloaded.
     */
    private String videoPath = "";
    private int videoType;      //视频类型： 0由服务器获取 1本地视频
    private Downloader downloader;
    private View uploadView;
    private ProgressBar uploadProgressBar;
    private TextView closeButton;
    private TextView progressText;
    private View uploadingLayout;
    private View failLayout;
    private View successLayout;
    private TextView reloadText;
    /**
     * Start offset in milliseconds shown by startPlayback in the labels and seek bar; within this
     * class only resetPlayback assigns it, setting 0.
     */
    protected int position = 0;
    /**
     * Created on the first long press and reused for later ones.
     */
    private PopupWindow optionsPopup;
    /**
     * Latest cloud upload; the upload panel's close button cancels it.
     */
    private FileUploadTask cloudUploadTask;
    /**
     * Attachment from the intent, passed along when the video is forwarded.
     */
    private Attachment attachment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String videoPath = intent.getStringExtra("attVideo_path");
        attachment = getIntent().getParcelableExtra("videoAttachment");
        videoType = intent.getIntExtra("video_type", 0);
        setContentView(R.layout.view_attachment_video_play);
        surfaceView = (SurfaceView) findViewById(R.id.sv);
        surfaceHolder = surfaceView.getHolder();
        // playVideo attaches the player only to a surface that is already valid, so this callback
        // lets surfaceChanged attach a player that was created earlier.
        surfaceHolder.addCallback(this);
        loadingView = findViewById(R.id.pbLoading);
        playPauseButton = (ImageButton) findViewById(R.id.video_ib_play_pause);
        currentTimeText = (TextView) findViewById(R.id.video_tv_current_time);
        totalTimeText = (TextView) findViewById(R.id.video_tv_total_time);
        seekBar = (SeekBar) findViewById(R.id.video_sb_process_play);
        findViewById(R.id.ivBack).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        playPauseButton.setOnClickListener(this);
        // Stays disabled until startPlayback or resetPlayback enables it, so the button cannot be
        // used before a player is prepared.
        playPauseButton.setEnabled(false);
        playPauseButton.setBackgroundResource(R.drawable.video_view_play);

        uploadView = findViewById(R.id.upload_view);
        // Hidden until the upload callback's onStart shows it; the fail text is set once here and
        // the fail layout is switched on later by onComplete.
        uploadView.setVisibility(View.GONE);
        uploadProgressBar = (ProgressBar) uploadView.findViewById(R.id.progress_bar);
        closeButton = (TextView) uploadView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        progressText = (TextView) uploadView.findViewById(R.id.tv_progress);
        uploadingLayout = uploadView.findViewById(R.id.rl_upload);
        successLayout = uploadView.findViewById(R.id.rl_upload_success);
        failLayout = uploadView.findViewById(R.id.rl_upload_fail);
        reloadText = (TextView) uploadView.findViewById(R.id.tv_fail_reload);
        reloadText.setText("上传失败");

        this.videoPath = videoPath;
        // Empty path: only a toast, and no long-press menu. Otherwise, TYPE_LOCAL plays directly;
        // a network path starting with http goes through the cache or download in loadVideo; a
        // network path without http, such as a local file path, plays directly.
        if (!TextUtils.isEmpty(this.videoPath)) {
            if (videoType == TYPE_LOCAL) {
                playVideo();
            } else {
                if (this.videoPath.startsWith("http")) {
                    loadVideo(this.videoPath);
                } else {
                    playVideo();
                }
            }
            // Returning true consumes the long press so it is not handled as a normal click as
            // well.
            surfaceView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptionsPopup();
                    return true;
                }
            });
        } else {
            Toast.makeText(this, "播放路径为空", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the URL to a cache file path. If that file already exists, videoPath switches to it and
     * playback starts without network. Otherwise the video downloads to that path, and the
     * callback gets the same File so it can play it on completion or delete it when paused.
     */
    private void loadVideo(String videoPath) {
        File videoFile;
        final String path = PathUtil.getCachePath(videoPath);
        videoFile = new File(path);
        if (videoFile.isFile()) {
            this.videoPath = path;
            playVideo();
        } else {
            if (videoType == TYPE_LOCAL) {
                playVideo();
            }
            downloader = new Downloader(getApplicationContext());
            downloader.download(downloadTag, videoPath, path, new VideoDownloadCallback(videoFile));
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceholder) {

    }

    /**
     * Attaches a player that was created before the surface was valid; with no player this does
     * nothing.
     */
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j,
                               int k) {
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(surfaceholder);
    }

    /**
     * Pausing here and setting paused means the next tap on play resumes from the same position
     * instead of rewinding and starting another polling thread.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            playPauseButton.setBackgroundResource(R.drawable.video_view_play);
        }
    }

    public void onBufferingUpdate(MediaPlayer arg0, int percent) {

    }

    /**
     * Only the controls are reset and the player is kept, so a later tap on play with paused false
     * restarts it from 0 with a new polling thread.
     */
    public void onCompletion(MediaPlayer arg0) {
        progressRunning = false;
        resetPlayback();
    }

    /**
     * Returns the controls to idle: time 00:00, seek bar at 0 and disabled, play icon shown and
     * enabled, loading hidden. It does not touch the player; whether one is kept decides what the
     * next tap on play does.
     */
    protected void resetPlayback() {
        position = 0;
        currentTimeText.setText("00:00");
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        playPauseButton.setBackgroundResource(R.drawable.video_view_play);
        playPauseButton.setEnabled(true);
        setLoading(false);
    }

    private void setLoading(boolean loading) {
        if (loading)  loadingView.setVisibility(View.VISIBLE);
        else          loadingView.setVisibility(View.GONE);
    }

    /**
     * Any error releases the failing player and returns the controls to the idle state; tapping
     * play then builds a fresh MediaPlayer from the same path.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v("Play Error:::", "onError called");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
                break;
        }
        // The flag is cleared before release so the polling loop stops; releasePlayer then sets
        // mediaPlayer to null, so the next tap on play builds a new player.
        progressRunning = false;
        releasePlayer();
        resetPlayback();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        return true;
    }

    /**
     * Returns false for every info code, so none is reported as handled.
     */
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                return false;

            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                return false;

            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                return false;

            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                return false;
        }
        return false;
    }

    public void onSeekComplete(MediaPlayer mp) {
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    /**
     * Runs from the prepared callback. Landscape video larger than the screen in either dimension
     * is divided by the larger ratio: 2000x1000 on a 1000x2000 display gives ratios 2.0 and 0.5,
     * so 1000x500. Smaller landscape video is stretched to full width: 640x360 on width 1080 gives
     * ratio 1.6875 and 1080x607. Portrait or square video is only shrunk, never enlarged:
     * 1000x3000 on 1000x2000 uses 1.5, giving 667x2000.
     */
    public void startPlayback(MediaPlayer mp) {
        // 设置大小
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth > videoHeight) {
            if (videoWidth > display.getWidth() || videoHeight > display.getHeight()) {
                float heightRatio = (float) videoHeight
                        / (float) display.getHeight();
                float widthRatio = (float) videoWidth
                        / (float) display.getWidth();
                float ratio = Math.max(heightRatio, widthRatio);
                videoHeight = (int) Math.ceil((float) videoHeight / ratio);
                videoWidth = (int) Math.ceil((float) videoWidth / ratio);

                LayoutParams params = new LayoutParams(videoWidth, videoHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                surfaceView.setLayoutParams(params);
            } else if (videoWidth < display.getWidth() || videoHeight < display.getHeight()) {
                float ratio = (float) display.getWidth() / (float) videoWidth;

                LayoutParams params = new LayoutParams(display.getWidth(), (int) (ratio * videoHeight));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                surfaceView.setLayoutParams(params);
            }
        } else {
            if (videoWidth > display.getWidth() || videoHeight > display.getHeight()) {
                float heightRatio = (float) videoHeight
                        / (float) display.getHeight();
                float widthRatio = (float) videoWidth
                        / (float) display.getWidth();
                float ratio = Math.max(heightRatio, widthRatio);
                videoHeight = (int) Math.ceil((float) videoHeight / ratio);
                videoWidth = (int) Math.ceil((float) videoWidth / ratio);
                LayoutParams params = new LayoutParams(videoWidth, videoHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                surfaceView.setLayoutParams(params);
            }
        }


        // Fills both labels with the start offset and the duration before playback begins, which
        // also sets totalTimeString so that later progress updates are shown.
        String total = formatTime(mediaPlayer.getDuration());
        if (total != null) {
            totalTimeString = total;
            updateProgressTime(position);
        }

        // The seek bar range is the duration in milliseconds, so a progress value is also a player
        // position in milliseconds.
        seekBar.setMax(mediaPlayer.getDuration());
        playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
        playPauseButton.setEnabled(true);
        seekBar.setEnabled(true);
        seekBar.setProgress(position);
        setLoading(false);
        mediaPlayer.start();
        startProgressUpdates();
    }

    /**
     * A new thread sets the flag and then copies the player position into the seek bar every 500
     * ms. Each setProgress call goes through onProgressChanged, which updates the elapsed label.
     * Any exception in the loop is printed and ends the thread.
     */
    public void startProgressUpdates() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    progressRunning = true;
                    while (progressRunning) {
                        int position = mediaPlayer.getCurrentPosition();
                        seekBar.setProgress(position);
                        sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Runs both for user drags and for setProgress calls from the polling thread. Values past the
     * duration are pulled back to it, so the label never shows a time after the end.
     */
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (progress > mediaPlayer.getDuration()) {
            progress = mediaPlayer.getDuration();
            this.seekBar.setProgress(progress);
        }
        updateProgressTime(progress);
    }

    /**
     * Writes nothing until startPlayback has set totalTimeString, so progress events before the
     * first preparation leave the labels as they are.
     */
    private void updateProgressTime(int progress) {
        currentTimeString = formatTime(progress);
        if (currentTimeString != null && totalTimeString != null) {
            currentTimeText.setText(currentTimeString);
            totalTimeText.setText(totalTimeString);
            seekBar.setProgress(progress);
        }
    }

    /**
     * Minutes are not wrapped into hours: 3,725,000 ms gives 62 minutes and 5,000 ms left, shown
     * as "62:05".
     */
    private String formatTime(int millisecond) {
        int minute = millisecond / 60000;
        int second = (millisecond % 60000) / 1000;
        return String.format("%02d:%02d", minute, second);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The player seeks only when the finger lifts; while dragging, only the labels follow. A value
     * at or past the end seeks to the duration, so a drag landing on 60000 with a 60000 ms video
     * seeks to 60000.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        @SuppressWarnings("unused")
        int id = seekBar.getId();
        int progress = seekBar.getProgress();
        if (progress < mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(progress);
        } else {
            mediaPlayer.seekTo(mediaPlayer.getDuration());
        }
    }

    /**
     * Stops a playing player, then releases it whether it was playing, paused or done.
     */
    protected void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // A null player is the idle state that the play button and replay check before
            // building a new one with playVideo.
            mediaPlayer = null;
            progressRunning = false;
        }
    }

    /**
     * Returns early while the activity is finishing, so a download that completes after the user
     * has left does not start a player.
     */
    protected void playVideo() {
        if (isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, "视频文件路径错误", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(videoPath);
            // With no valid surface yet, the player is left without one and surfaceChanged
            // attaches it later.
            if (surfaceHolder != null && surfaceHolder.getSurface() != null &&
                    surfaceHolder.getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setOnBufferingUpdateListener(this);
            // prepareAsync returns at once; startPlayback runs from this callback once the player
            // is ready.
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    startPlayback(mp);
                }
            });
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.prepareAsync();
            // Set in the same call that creates the player, so it is in place when startPlayback
            // later reads it for sizing.
            display = getWindowManager().getDefaultDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While playing, this only rewinds to 0. Otherwise it clears the polling flag and starts a new
     * player through playVideo.
     */
    protected void replay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        } else {
            progressRunning = false;
            playVideo();
        }
    }

    /**
     * Pauses without changing the paused flag or the button icon.
     */
    protected void pausePlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Playing: pause and set paused. Not playing: with no player, build one; with a paused player,
     * resume (the polling thread is still running, because a pause never cleared its flag); with a
     * stopped player that was not paused, as after completion, start it, seek to 0, reset the seek
     * bar range and start a new polling thread.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_ib_play_pause: {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playPauseButton
                            .setBackgroundResource(R.drawable.video_view_play);
                    mediaPlayer.pause();
                    paused = true;
                } else {
                    playPauseButton
                            .setBackgroundResource(R.drawable.video_view_pause);
                    if (mediaPlayer != null) {
                        progressRunning = true;
                        mediaPlayer.start();
                        if (!paused) {
                            mediaPlayer.seekTo(0);
                            seekBar.setMax(mediaPlayer.getDuration());
                            seekBar.setEnabled(true);
                            startProgressUpdates();
                        }
                    } else {
                        playVideo();
                    }
                    paused = false;
                }
                break;
            }
            // Same steps as releasePlayer, then the screen closes; the release in onDestroy then
            // finds the player already null.
            case R.id.ivBack: {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                    progressRunning = false;
                }
                finish();
                break;
            }
            // Cancels the running upload, if any, and hides the panel whatever state it is
            // showing.
            case R.id.btn_close: {
                if (cloudUploadTask != null)
                    cloudUploadTask.cancel(true);
                uploadView.setVisibility(View.GONE);
                break;
            }
        }  //end switch view.getId()
    } //end onClick

    /** The player and a download still running end with the screen. */
    @Override
    protected void onDestroy() {
        releasePlayer();
        progressRunning = false;
        if (downloader != null) {
            downloader.stop(downloadTag);
        }
        super.onDestroy();
    }

    /**
     * Builds a popup that fills the screen (-1 is match-parent) and takes focus. Tapping the
     * background view dismisses it. Each option dismisses the popup first and then forwards the
     * video, opens the cloud folder picker or saves to the gallery.
     */
    private void createOptionsPopup() {
        View optionsOuter = LayoutInflater.from(this).inflate(
                R.layout.pw_play_video_options, null);
        optionsPopup = new PopupWindow(optionsOuter, -1, -1, true);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.transparent)));
        optionsPopup.setOutsideTouchable(false);
        optionsPopup.setAnimationStyle(R.style.popup_window);
        PopupRegistry.getInstance().register(optionsPopup);

        View parent = optionsOuter.findViewById(R.id.parent);
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOptionsPopup();
            }
        });

        TextView forwardButton = (TextView) optionsOuter.findViewById(R.id.tv_video_forward);
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOptionsPopup();
                forwardVideo();
            }
        });

        TextView collectButton = (TextView) optionsOuter.findViewById(R.id.tv_video_save_cloud);
        collectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOptionsPopup();
                saveToCloud();
            }
        });

        TextView saveButton = (TextView) optionsOuter.findViewById(R.id.tv_video_savetogallery);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOptionsPopup();
                saveToGallery();
            }
        });

        TextView cancelButton = (TextView) optionsOuter.findViewById(R.id.tvViewCancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOptionsPopup();
            }
        });
    }

    /* Show optionsPopup */
    protected void showOptionsPopup() {
        if (optionsPopup == null) {
            createOptionsPopup();
        }
        optionsPopup.showAtLocation(surfaceView, Gravity.CENTER, 0, 0);
    }

    protected void dismissOptionsPopup() {
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }

    /**
     * Forwards only when videoPath is an existing file, so a network video can be forwarded only
     * after it is cached. The local path is used as both local path and image URL, with an empty
     * thumbnail, and the attachment from the intent is sent as a one-element list.
     */
    private void forwardVideo() {
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).isFile()) {
            ArrayList<Attachment> videoAttas = new ArrayList<Attachment>();
            videoAttas.add(attachment);
            List<ForwardVideoInfo> videoInfoList = new ArrayList<ForwardVideoInfo>();
            ForwardVideoInfo inforward = new ForwardVideoInfo();
            inforward.setLocalPath(videoPath);
            inforward.setImgUrl(videoPath);
            inforward.setThumbnailUrl("");
            videoInfoList.add(inforward);
            SourceData sourceData = new SourceData();
            sourceData.setVideoInfoList(videoInfoList);
            ForwardHelper2.forward(this, 3, sourceData, videoAttas, 0);
        } else {
            ToastUtil.showToast(this, "视频不存在!");
        }
    }

    /**
     * Opens the folder picker; the chosen folder comes back through onActivityResult with
     * REQUEST_CLOUD_FOLDER.
     */
    private void saveToCloud() {
        Intent intent = new Intent(this, CloudChooseFolderActivity.class);
        intent.putExtra("mode", 32919);
        startActivityForResult(intent, REQUEST_CLOUD_FOLDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick that returns data starts an upload; a cancelled pick does nothing
        // here.
        if (requestCode == REQUEST_CLOUD_FOLDER && resultCode == RESULT_OK && data != null) {
            CloudDiskFile1 folder = (CloudDiskFile1)data.getParcelableExtra("folder");
            uploadToCloud(folder);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Does nothing when videoPath is empty or names no existing file. Otherwise a copy of the
     * video is uploaded into the chosen folder's resid, and uploadCallback reports the upload's
     * progress and outcome on the panel.
     */
    private void uploadToCloud(CloudDiskFile1 folder) {
        if (!TextUtils.isEmpty(videoPath)) {
            File srcFile = new File(videoPath);
            if (srcFile.exists()) {
                File uploadFile = copyForUpload(srcFile);
                if (uploadFile != null) {
                    cloudUploadTask = new FileUploadTask(uploadFile, folder.getResid(), this);
                    cloudUploadTask.setCallback(uploadCallback);
                    cloudUploadTask.execute();
                }
            }
        }
    }

    /**
     * Copies into the shared temp directory, creating it first if needed. The name carries a
     * 14-digit timestamp from year down to second plus .mp4, so two copies made in the same second
     * get the same name.
     */
    private File copyForUpload(File videoFile) {
        File copyFile = null;
        if (!CloudDetailsActivity.TEMP_DIR.exists()) {
            CloudDetailsActivity.TEMP_DIR.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        copyFile = new File(CloudDetailsActivity.TEMP_DIR, "视频" + format.format(date) + ".mp4");
        ImageLoader2.copyFile(videoFile, copyFile);
        return copyFile;
    }

    /**
     * Drives the upload panel. onStart shows the uploading layout at 0. onComplete does nothing
     * while the activity is finishing or when the result is null. Empty raw data or unparsable
     * JSON hides the panel at once; "result" true shows success for one second; any other answer
     * shows the fail layout, which hides after one second.
     */
    private FileUploadTask.FileUploadCallback uploadCallback = new FileUploadTask.FileUploadCallback() {
        @Override
        public void onStart() {
            uploadView.setVisibility(View.VISIBLE);
            uploadingLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            uploadProgressBar.setProgress(0);
            progressText.setText("");
        }

        @Override
        public void onComplete(Result result) {
            if (!VideoViewActivity.this.isFinishing() && result != null) {
                String strResult = result.getRawData();
                if (StringUtils.isEmpty(strResult)) {
                    uploadView.setVisibility(View.GONE);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(strResult);
                    boolean success = object.optBoolean("result");
                    if (success) {
                        uploadingLayout.setVisibility(View.GONE);
                        failLayout.setVisibility(View.GONE);
                        successLayout.setVisibility(View.VISIBLE);
                        uploadView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadView.setVisibility(View.GONE);
                            }
                        }, 1000);
                    } else {
                        uploadView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadView.setVisibility(View.GONE);
                            }
                        }, 1000);
                        successLayout.setVisibility(View.GONE);
                        failLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onProgress(int current, int max) {
            uploadProgressBar.setMax(max);
            uploadProgressBar.setProgress(current);
            // Percentage truncated to an integer: 3 of 8 gives 3.0/8*100 = 37.5, shown as 37%.
            progressText.setText((int)((current * 1.0)/max*100) + "%");
        }
    };

    /**
     * Copies the file under a millisecond timestamp name and registers it in MediaStore so gallery
     * apps can list it (from Android 10 on, the row gets a copy of the bytes).
     */
    private void saveToGallery() {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).isFile()) {
            ToastUtil.showToast(this, "视频不存在!");
            return;
        }
        // The copy goes into the app's storage directory under the current time in milliseconds,
        // such as 1700000000000.mp4, so repeated saves do not overwrite each other.
        File dir = StorageManager.getInstance().getDir("chaoxingmobile_images");
        File destFile = new File(dir, System.currentTimeMillis() + ".mp4");
        ImageLoader2.copyFile(new File(videoPath), destFile);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 and later refuse a _data path in the row, so the row is named and the
            // bytes are written through it.
            values.put(MediaStore.Video.Media.DISPLAY_NAME, destFile.getName());
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            // Inserting returns the URI of the new row, and the file's bytes are then streamed
            // into it in 8 KB chunks.
            Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            try {
                InputStream in = new FileInputStream(destFile);
                try {
                    OutputStream out = getContentResolver().openOutputStream(uri);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // If the copy fails, the new row is deleted so the gallery does not list an empty
                // entry, and the method returns before the success toast.
                getContentResolver().delete(uri, null, null);
                ToastUtil.showToast(this, "视频保存失败");
                return;
            }
        } else {
            // Before Android 10 the row only points to the copied file by its absolute path; no
            // bytes are written through the resolver.
            values.put(MediaStore.Video.Media.DATA, destFile.getAbsolutePath());
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        ToastUtil.showToast(this, "视频已保存到相册");
    }

    /**
     * Listens to the one video download and holds its cache file target. Each handler acts only
     * when the tag is downloadTag.
     */
    class VideoDownloadCallback implements DownloadListener {
        File file;
        public VideoDownloadCallback(File file) {
            this.file = file;
        }

        @Override
        public void onStart(String tag) {
            if (tag.equals(downloadTag)) {

            }
        }

        @Override
        public void onPrepare(String tag) {
        }

        @Override
        public void onPause(String tag) {
            // A paused download leaves a partial file; deleting it keeps the next loadVideo from
            // taking it for a complete cached copy.
            if (tag.equals(downloadTag)) {
                if (file.exists())
                    file.delete();
            }
        }

        @Override
        public boolean onCheck(String tag, Context context, long totalByte, long existByte) {
            return false;
        }

        @Override
        public void onProgress(String tag, final long finished, final long count, long speed) {

        }

        @Override
        public void onCompleted(String tag) {
            // Switches videoPath to the downloaded file, which forwarding and saving then read,
            // and starts playback for network videos.
            if (tag.equals(downloadTag)) {
                videoPath = file.getPath();
                if (videoType == TYPE_NETWORK) {
                    playVideo();
                }
            }
        }

        @Override
        public void onError(String tag, Throwable throwable) {
            // A failed download has nothing to play, so the screen shows a toast and closes.
            if (tag.equals(downloadTag)) {
                ToastUtil.showToast(VideoViewActivity.this, "获取视频失败");
                finish();
            }
        }

        @Override
        public void onFinishAll() {}
    }
}
