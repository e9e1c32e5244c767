package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * What the chat knows of the videos it sends from this device, by their local file.
 */
public final class ChatVideoManager {

    private static ChatVideoManager instance;

    private final Context context;
    private final Map<String, VideoInfo> infos = new HashMap<>();

    private ChatVideoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChatVideoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatVideoManager(context);
        }
        return instance;
    }

    /** The video's known size, or null when it has not been read yet. */
    public synchronized VideoInfo getVideoInfo(String path) {
        return infos.get(path);
    }

    /** Reads the video's size from its file; null when the file cannot be read. */
    public synchronized VideoInfo loadVideoInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            VideoInfo info = new VideoInfo(path,
                    parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            infos.put(path, info);
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A video whose send broke off: its size is read again so that its row can show it. */
    public void resendVideo(Uri uri, String msgId) {
        loadVideoInfo(uri.getPath());
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static class VideoInfo {
        private final String path;
        private final int width;
        private final int height;

        VideoInfo(String path, int width, int height) {
            this.path = path;
            this.width = width;
            this.height = height;
        }

        public String getPath() {
            return path;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
