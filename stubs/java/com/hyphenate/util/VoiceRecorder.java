package com.hyphenate.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the Hyphenate IM SDK's voice recorder (not served by any registry): records the
 * microphone through AudioRecord (8 kHz, mono, 16 bit) into a WAV file in the app's files folder,
 * named after the given file name. stopRecoding gives the clip's length in seconds: 0 when it is
 * shorter than a second (the file is deleted), 401 when nothing could be recorded.
 */
public class VoiceRecorder {

    private static final int RATE = 8000;
    public static final int FILE_INVALID = 401;

    private final Handler handler;
    private volatile boolean recording;
    private Thread worker;
    private File file;
    private long startTime;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /** Starts recording; gives the file's path, or null when the microphone cannot be had. */
    public String startRecording(String appKey, String fileName, Context context) {
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            record.release();
            return null;
        }
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            return null;
        }
        file = new File(context.getFilesDir(), fileName + ".wav");
        startTime = System.nanoTime() / 1000000;
        recording = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                write(record, bufferSize);
            }
        }, "voice-recorder");
        worker.start();
        return file.getAbsolutePath();
    }

    /** Writes what the microphone gives, no faster than it is spoken, until recording stops. */
    private void write(AudioRecord record, int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        long written = 0;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[44]);
            while (recording) {
                int n = record.read(buffer, 0, buffer.length);
                if (n > 0) {
                    out.write(buffer, 0, n);
                    written += n;
                }
                long due = (System.nanoTime() / 1000000 - startTime) * RATE * 2 / 1000;
                if (written >= due) {
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            record.stop();
            record.release();
        }
        writeHeader(written);
    }

    private void writeHeader(long dataLength) {
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            wav.seek(0);
            wav.writeBytes("RIFF");
            wav.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
            wav.writeBytes("WAVEfmt ");
            wav.writeInt(Integer.reverseBytes(16));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeInt(Integer.reverseBytes(RATE));
            wav.writeInt(Integer.reverseBytes(RATE * 2));
            wav.writeShort(Short.reverseBytes((short) 2));
            wav.writeShort(Short.reverseBytes((short) 16));
            wav.writeBytes("data");
            wav.writeInt(Integer.reverseBytes((int) dataLength));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** Stops; the clip's length in whole seconds, 0 when too short, 401 when there is no clip. */
    public int stopRecoding() {
        if (!recording) {
            return FILE_INVALID;
        }
        recording = false;
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int seconds = (int) ((System.nanoTime() / 1000000 - startTime) / 1000);
        if (!file.isFile() || file.length() <= 44) {
            return FILE_INVALID;
        }
        if (seconds == 0) {
            file.delete();
        }
        return seconds;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }
}
