/*
 * Runs one multipart upload as an AsyncTask. onPreExecute signals the start, doInBackground
 * fetches a token and builds the form, post streams the form while counting bytes, and
 * onPostExecute hands back the Result on the main thread. Progress flows from the background write
 * loop through publishProgress to onProgressUpdate as (bytes sent, total bytes). Any exception
 * along the way, including a cancelled write, becomes a Result with status 0 and the exception's
 * message.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.util.NetworkUtils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Uploads one phone file to the logged-in user's cloud disk, into a folder (its resid) or, with
 * none, the top folder: it gets a disk token, then posts the file, reporting the bytes sent. The
 * callback gets the server's reply ({"result":true,"objectId":...,"data":{the new entry}}) as the
 * Result's raw data, or a Result with status 0 and the error. cancel(true) stops the transfer and
 * no reply is delivered.
 */
public class FileUploadTask extends AsyncTask<Void, Integer, Result> {

    public interface FileUploadCallback {
        void onStart();

        void onComplete(Result result);

        void onProgress(int current, int max);
    }

    /**
     * Used for the text parts and for the form's charset, so text fields and part headers are
     * encoded as UTF-8.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File file;
    private final String folderId;
    private final Context context;
    private FileUploadCallback callback;

    public FileUploadTask(File file, String folderId, Context context) {
        this.file = file;
        this.folderId = folderId;
        this.context = context.getApplicationContext();
    }

    public void setCallback(FileUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Result doInBackground(Void... params) {
        Result result = new Result();
        try {
            UserInfo user = LoginManager.getInstance(context).getUserInfo();
            // The token comes from a separate request before the form is built. A reply without
            // _token gives an empty string from optString, and that empty value is still posted.
            String token = new JSONObject(NetworkUtils.fetchString(ApiUrls.getCloudTokenUrl())).optString("_token");
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF8);
            // A missing login or folder is sent as an empty field rather than left out, so the
            // form always carries the same four parts.
            entity.addPart("puid", new StringBody(user == null ? "" : user.getPuid(), UTF8));
            entity.addPart("fldid", new StringBody(folderId == null ? "" : folderId, UTF8));
            entity.addPart("_token", new StringBody(token, UTF8));
            entity.addPart("file", new FileBody(file));
            result.setRawData(post(ApiUrls.getCloudUploadUrl(ApiUrls.getUid(context)), entity));
            // Status 1 only means the server answered with a code below 400. Whether the upload
            // itself succeeded is in the reply's own result field.
            result.setStatus(1);
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * Sends the form with its length declared up front and returns the reply body as UTF-8 text. A
     * code of 400 or more throws, after the error body has been read.
     */
    private String post(String url, MultipartEntity entity) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            final long total = entity.getContentLength();
            // Fixed-length streaming sends bytes as they are written instead of buffering the
            // whole form, so the progress counts follow the real transfer. It needs the entity's
            // exact length before writing starts.
            connection.setFixedLengthStreamingMode(total);
            OutputStream out = new FilterOutputStream(connection.getOutputStream()) {
                long sent;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Checking before each chunk lets cancel(true) stop mid-upload. The
                    // InterruptedIOException reaches doInBackground's catch like any other
                    // failure.
                    if (isCancelled()) {
                        throw new InterruptedIOException("upload cancelled");
                    }
                    out.write(b, off, len);
                    sent += len;
                    // For example, a 10000-byte form written in 4096-byte chunks publishes (4096,
                    // 10000), then (8192, 10000), then (10000, 10000).
                    publishProgress((int) sent, (int) total);
                }
            };
            try {
                entity.writeTo(out);
            } finally {
                // Closing in finally releases the request stream even when writing fails, and it
                // happens before the response is read.
                out.close();
            }
            // Error replies come from getErrorStream, because getInputStream throws for codes of
            // 400 and up.
            InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null) {
            // values[0] is the bytes sent and values[1] the total, in the order publishProgress
            // passes them.
            callback.onProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null) {
            callback.onComplete(result);
        }
    }
}
