package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.NetworkUtils;

import java.io.IOException;

/**
 * Loads the server's note list at the URL under "url" in its arguments, off the main thread. A
 * failed request or an unreadable reply gives result 0.
 */
public class NoteListLoader extends AsyncTaskLoader<TShareNoteDataList> {

    private final Bundle args;

    public NoteListLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public TShareNoteDataList loadInBackground() {
        TShareNoteDataList list = null;
        try {
            list = JsonHelper.getInstance().fromJson(NetworkUtils.fetchString(args.getString("url")),
                    TShareNoteDataList.class);
        } catch (IOException | RuntimeException e) {
            list = null;
        }
        return list != null ? list : new TShareNoteDataList();
    }
}
