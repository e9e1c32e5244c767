/*
 * Offers two separate helpers. encodeFile reads a whole file into memory and returns it as a
 * single base64 line. upload sends files one at a time: uploadNext takes the first remaining path,
 * runs a CloudDiskUploader on it and parses the JSON reply in onComplete. On success it records a
 * FileRelation and recurses on the rest; once none remain, it reports all relations in input
 * order. The first failure ends the chain, so later paths are never sent.
 */
package com.elnoren.mobile.upload;

import android.content.Context;
import android.util.Base64;

import com.elnoren.mobile.clouddisk.CloudDiskUploader;
import com.elnoren.mobile.note.bean.FileRelation;
import com.fanzhou.loader.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Prepares files for sending, and uploads them.
 */
public final class FileUploader {

    /** Hears, on the main thread, the uploaded files' relations or why an upload failed. */
    public interface UploadCallback {
        void onSuccess(List<FileRelation> relations);

        void onFailure(String msg);
    }

    private FileUploader() {
    }

    /** The file's bytes as base64 text, with no line breaks. */
    public static String encodeFile(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized from the file length up front; the int cast bounds it to what an int
        // can hold.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // A read may return fewer bytes than asked for, so the loop continues until the buffer
            // is full or the stream ends.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** Uploads the files one after another to the user's cloud disk. */
    public static void upload(Context context, List<String> paths, UploadCallback callback) {
        // Copies the caller's list, because uploadNext consumes its list by removing entries.
        uploadNext(context, new ArrayList<>(paths), new ArrayList<FileRelation>(), callback);
    }

    private static void uploadNext(final Context context, final List<String> paths, final List<FileRelation> relations,
            final UploadCallback callback) {
        // An empty input list lands here at once and reports success with an empty relation list.
        if (paths.isEmpty()) {
            callback.onSuccess(relations);
            return;
        }
        final String path = paths.remove(0);
        CloudDiskUploader uploader = new CloudDiskUploader(new File(path), context);
        uploader.setUploadCallback(new CloudDiskUploader.ImageUploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(Result result) {
                try {
                    JSONObject reply = new JSONObject(String.valueOf(result.getRawData()));
                    // A missing or false result field counts as failure. msg is reported if the
                    // reply has one; otherwise a fixed failure text is used.
                    if (!reply.optBoolean("result")) {
                        callback.onFailure(reply.optString("msg", "上传失败!"));
                        return;
                    }
                    FileRelation relation = new FileRelation();
                    relation.setLocalPath(path);
                    relation.setObjectid(reply.optString("objectId"));
                    // The suffix is the text after the last dot: "/a/b.jpg" gives "jpg". With no
                    // dot, lastIndexOf returns -1, so substring(0) yields the whole path.
                    relation.setSuffix(path.substring(path.lastIndexOf('.') + 1));
                    relations.add(relation);
                    uploadNext(context, paths, relations, callback);
                } catch (JSONException e) {
                    // A reply that is not JSON also ends the chain, with the fixed failure text.
                    callback.onFailure("上传失败!");
                }
            }

            @Override
            public void onProgress(int progress, int max) {
            }
        });
        uploader.execute();
    }
}
