/*
 * Records a voice clip with MediaRecorder into an AMR-NB file under the app's data directory and
 * returns it to the caller. The recorder field is the only state: null means idle, so the single
 * button calls start when it is null and stopAndAnswer otherwise. start prepares the recorder and
 * stamps the start time, and stopAndAnswer stops it, measures whole seconds and builds the result
 * for the kind of caller the "from" extra names. onDestroy releases a recorder that is still
 * running when the screen goes away.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.group.AttVoice;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.util.AppConstants;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice clip: the first tap starts, the second stops and answers the caller with the
 * clip, as a ThirdCloudData under "resultData" when opened with "from" 1, else as a voice
 * attachment (type 26) under "attachment".
 */
public class AudioRecordActivity extends Activity {

    /**
     * Package-private, so other screens in this package can read the attachment type code stamped
     * on voice results.
     */
    static final int ATTACHMENT_TYPE_VOICE = 26;
    private static final String TAG = "AudioRecordActivity";

    /**
     * Non-null only between a successful start and the stop; every path that ends a recording
     * releases it and sets it back to null, which the button's toggle relies on.
     */
    private MediaRecorder recorder;
    private File file;
    /**
     * Read from elapsedRealtime, which is monotonic, so a change of the wall clock does not skew
     * the duration.
     */
    private long startTime;
    private Button recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        recordButton = (Button) findViewById(R.id.btnOk);
        recordButton.setText(R.string.record_start);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    start();
                } else {
                    stopAndAnswer();
                }
            }
        });
    }

    private void start() {
        File dir = new File(AppConstants.DATA_DIR, "record");
        dir.mkdirs();
        // The name is the current time in milliseconds, so each recording gets a new file.
        file = new File(dir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder and the output
        // file before prepare; another order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot record", e);
            recorder.release();
            recorder = null;
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        recordButton.setText(R.string.record_stop);
        ((TextView) findViewById(R.id.tvContent)).setText(R.string.record_recording);
    }

    private void stopAndAnswer() {
        try {
            // stop throws a RuntimeException when no valid audio was captured, as on a stop right
            // after start; the file is then deleted and the caller gets RESULT_CANCELED.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "recording ended badly", e);
            recorder.release();
            recorder = null;
            file.delete();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        recorder.release();
        recorder = null;
        // Whole seconds, truncated: 2,900 ms gives 2.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        Intent data = new Intent();
        if (getIntent().getIntExtra("from", 0) == 1) {
            ThirdCloudData cloudData = new ThirdCloudData();
            cloudData.setHtml("<audio controls src=\"" + file.toURI() + "\"></audio>");
            cloudData.setSize(file.length());
            cloudData.setDuration(seconds);
            // The cast selects the Parcelable overload of putExtra.
            data.putExtra("resultData", (Parcelable) cloudData);
        } else {
            AttVoice voice = new AttVoice();
            voice.setLocalPath(file.getAbsolutePath());
            voice.setDuration(seconds);
            voice.setSize(file.length());
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(ATTACHMENT_TYPE_VOICE);
            attachment.setAtt_voice(voice);
            data.putExtra("attachment", (Parcelable) attachment);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Reached when the screen closes mid-recording; releasing frees the microphone.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
