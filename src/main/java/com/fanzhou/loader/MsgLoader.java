package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.common.JsonHelper;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

/**
 * Loads the reply to a GET of the URL under "url" in its arguments, off the main thread, as a
 * TMsg whose msg is of the given class. A failed request or an unreadable reply gives result 0.
 * With keepResult, a restarted loader gives its last reply again instead of loading anew.
 */
public class MsgLoader<T> extends AsyncTaskLoader<TMsg<T>> {

    private final Bundle args;
    private final Class<T> msgClass;
    private final boolean keepResult;
    private TMsg<T> result;

    public MsgLoader(Context context, Bundle args, Class<T> msgClass, boolean keepResult) {
        super(context);
        this.args = args;
        this.msgClass = msgClass;
        this.keepResult = keepResult;
    }

    @Override
    protected void onStartLoading() {
        if (keepResult && result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(TMsg<T> data) {
        result = data;
        super.deliverResult(data);
    }

    @Override
    public TMsg<T> loadInBackground() {
        TMsg<T> msg;
        try {
            msg = JsonHelper.getInstance().fromJson(NetworkUtils.fetchString(args.getString("url")),
                    TypeToken.getParameterized(TMsg.class, msgClass).getType());
        } catch (IOException | RuntimeException e) {
            msg = new TMsg<>();
            msg.setErrorMsg(e.getMessage());
        }
        return msg != null ? msg : new TMsg<T>();
    }
}
