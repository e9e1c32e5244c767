package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.loader.Result;
import com.fanzhou.util.NetworkUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.io.IOException;
import java.util.List;

/**
 * Loads a Result off the main thread: either the work an OnLoadingListener does, or the reply
 * to a request to the URL under "apiUrl" in its arguments (a POST of the entity when there is
 * one, or of the form fields under "parameters", else a GET). An OnCompleteListener may then parse the reply, still off the main thread.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

    public interface OnLoadingListener {
        void onLoadingInBackground(DataLoader loader, Result result);
    }

    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int id, Result result);
    }

    private final Bundle args;
    private final HttpEntity entity;
    private OnLoadingListener onLoadingListener;
    private OnCompleteListener onCompleteListener;
    private Result result;

    public DataLoader(Context context, Bundle args) {
        this(context, args, null);
    }

    public DataLoader(Context context, Bundle args, HttpEntity entity) {
        super(context);
        this.args = args;
        this.entity = entity;
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        this.onLoadingListener = listener;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Result data) {
        result = data;
        super.deliverResult(data);
    }

    @Override
    public Result loadInBackground() {
        Result loaded = new Result();
        if (onLoadingListener != null) {
            onLoadingListener.onLoadingInBackground(this, loaded);
        } else {
            try {
                String url = args.getString("apiUrl");
                HttpEntity body = entity;
                if (body == null && args.containsKey("parameters")) {
                    body = new UrlEncodedFormEntity((List<NameValuePair>) args.getSerializable("parameters"), "UTF-8");
                }
                loaded.setRawData(body != null ? NetworkUtils.postMultipart(url, body)
                        : NetworkUtils.fetchString(url));
            } catch (IOException e) {
                loaded.setStatus(0);
                loaded.setMessage(e.getMessage());
                return loaded;
            }
        }
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getContext(), getId(), loaded);
        }
        return loaded;
    }
}
