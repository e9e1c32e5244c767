package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.fanzhou.common.ImageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picking and answering work of CLIENT_CHOOSE_IMAGE: opens the gallery and the uploader, and
 * hands what was picked to the page as CLIENT_CHOOSE_IMAGE_RESULT.
 */
class ImagePickHelper {

    static final String RESULT_NAME = "CLIENT_CHOOSE_IMAGE_RESULT";
    /** The uploader that uploads picked images (its image mode) and answers "images". */
    static final String UPLOAD_LIST_ACTIVITY = "com.elnoren.mobile.clouddisk.ui.UploadListActivity";
    private static final String TAG = "ImagePickHelper";

    /** Opens the device's gallery for an image or a video; the pick comes back under requestGallery. */
    static void openGallery(Activity activity, int requestGallery, int requestVideo) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
        activity.startActivityForResult(intent, requestGallery);
    }

    /**
     * Sends the picked file to the page as base64 JSON, as picked images are sent. A file too large
     * to hold in memory (a long video) is answered with no files, as an unreadable one is.
     */
    void processUri(Activity activity, Uri uri, BaseJsProtocol protocol) {
        try {
            String type = activity.getContentResolver().getType(uri);
            String name = uri.getLastPathSegment();
            if (type == null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
            }
            JSONObject file = new JSONObject();
            file.put("name", name);
            file.put("type", type);
            file.put("data", Base64.encodeToString(read(activity, uri), Base64.NO_WRAP));
            protocol.callJs(RESULT_NAME, new JSONObject().put("files", new JSONArray().put(file)).toString());
        } catch (IOException | JSONException | OutOfMemoryError e) {
            Log.w(TAG, "cannot read " + uri, e);
            protocol.callJs(RESULT_NAME, "{\"files\":[]}");
        }
    }

    /** Hands the uploader's answer (a JSON array of the uploaded images) to the page. */
    void sendImages(String images, BaseJsProtocol protocol) {
        protocol.callJs(RESULT_NAME, images);
    }

    /** Opens the uploader in its image mode for the picked images. */
    void startImagesActivity(Activity activity, List<ImageItem> images, int requestCode) {
        Intent intent = new Intent().setClassName(activity, UPLOAD_LIST_ACTIVITY);
        intent.putExtra("mode", 1);
        intent.putParcelableArrayListExtra("selectImage", new ArrayList<ImageItem>(images));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Hands the picked images' file paths to the page: {"paths": [...]}. */
    void sendImagePaths(Activity activity, List<String> paths, BaseJsProtocol protocol) {
        try {
            protocol.callJs(RESULT_NAME, new JSONObject().put("paths", new JSONArray(paths)).toString());
        } catch (JSONException e) {
            Log.w(TAG, "cannot send paths", e);
        }
    }

    /** Hands the picked item's URI to the page: {"uri": "..."}. */
    void sendUriResult(Activity activity, Uri uri, BaseJsProtocol protocol) {
        try {
            protocol.callJs(RESULT_NAME, new JSONObject().put("uri", String.valueOf(uri)).toString());
        } catch (JSONException e) {
            Log.w(TAG, "cannot send uri", e);
        }
    }

    private static byte[] read(Activity activity, Uri uri) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
