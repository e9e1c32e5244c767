package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.loader.Result;
import com.fanzhou.util.NetworkUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.IOException;

/**
 * Uploads one file to the logged-in user's cloud disk. The callback hears the start and then,
 * on the main thread, the server's answer as the result's raw data ({"result", "objectId"}), or
 * an empty result when the upload could not be made.
 */
public class CloudDiskUploader extends AsyncTask<Void, Integer, Result> {

    public interface ImageUploadCallback {
        void onStart();

        void onComplete(Result result);

        void onProgress(int progress, int max);
    }

    private final File file;
    private final Context context;
    private ImageUploadCallback callback;

    public CloudDiskUploader(File file, Context context) {
        this.file = file;
        this.context = context.getApplicationContext();
    }

    public void setUploadCallback(ImageUploadCallback callback) {
        this.callback = callback;
    }

    /** Starts the upload in the background. */
    public void execute() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Result result = new Result();
        MultipartEntity form = new MultipartEntity();
        form.addPart("file", new FileBody(file));
        try {
            result.setRawData(NetworkUtils.postMultipart(ApiUrls.getCloudUploadUrl(ApiUrls.getUid(context)), form));
            publishProgress((int) file.length());
        } catch (IOException e) {
            result.setMessage(e.getMessage());
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null) {
            callback.onProgress(values[0], (int) file.length());
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null) {
            callback.onComplete(result);
        }
    }
}
