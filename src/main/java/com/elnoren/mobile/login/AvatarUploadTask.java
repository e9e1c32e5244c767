/*
 * onPreExecute and onPostExecute just pass through to the listener on the UI thread. In between,
 * doInBackground posts the image file as a multipart JPEG to the upload URL for the user id and
 * parses the reply with Gson. Any exception inside the try becomes a TMsg carrying only a
 * network-error message, so the listener always receives a TMsg rather than an exception.
 */
package com.elnoren.mobile.login;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;

/**
 * Uploads a user's new avatar: execute(user id, image file path). The listener gets a TMsg whose
 * msg is the avatar's new address when result is 1.
 */
public class AvatarUploadTask extends AsyncTask<String, Object, TMsg<String>> {

    private final Context context;
    private AsyncTaskListener taskListener;

    public AvatarUploadTask(Context context) {
        // The application context is all the task keeps, so a task that outlives its screen holds
        // no Activity; it is used only to read the error string.
        this.context = context.getApplicationContext();
    }

    public void setTaskListener(AsyncTaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    @Override
    protected void onPreExecute() {
        if (taskListener != null) {
            taskListener.onPreExecute();
        }
    }

    @Override
    protected TMsg<String> doInBackground(String... params) {
        // execute needs at least two strings, params[0] the user id for the URL and params[1] the
        // file path; this line sits outside the try, so a missing path is not turned into a failed
        // TMsg.
        File image = new File(params[1]);
        try {
            String reply = NetworkUtils.postMultipart(ApiUrls.getAvatarUploadUrl(params[0]), MultipartEntityBuilder.create()
                    .addBinaryBody("file", image, ContentType.create("image/jpeg"), image.getName()).build());
            return new Gson().fromJson(reply, new TypeToken<TMsg<String>>() { }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            // Only the error message is set here; the listener has to tell this failure from a
            // server answer by that message and by result not being 1.
            TMsg<String> failed = new TMsg<String>();
            failed.setErrorMsg(context.getString(R.string.upload_photo_faild_with_net_error));
            return failed;
        }
    }

    @Override
    protected void onPostExecute(TMsg<String> result) {
        if (taskListener != null) {
            taskListener.onPostExecute(result);
        }
    }
}
