package com.elnoren.mobile.clouddisk;

import android.os.AsyncTask;
import android.util.Log;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.util.NetworkUtils;

import java.io.IOException;

/**
 * Asks the server how far a stored cloud object is prepared for playing ({"status":"success" |
 * "converting" | "waiting" | ..., "download": url}); the listener gets the reply text, or null
 * when the request failed.
 */
public class CloudFileInfoTask extends AsyncTask<String, Integer, String> {

    public interface Listener {
        void onPreExecute();

        void onComplete(String result);

        void onProgressUpdate(int progress, int total);
    }

    private final String objectId;
    private Listener listener;

    public CloudFileInfoTask(String objectId) {
        this.objectId = objectId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return NetworkUtils.fetchString(ApiUrls.getCloudFileStatusUrl(objectId));
        } catch (IOException e) {
            Log.w("CloudFileInfoTask", "cannot ask for " + objectId, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onComplete(result);
        }
    }
}
