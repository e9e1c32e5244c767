/*
 * Sends a request to collect a notebook on a shared background executor and reports the outcome as
 * a toast on the main thread.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.note.NoteBook;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.to.TData;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.ToastUtil;

/**
 * Adds things to the user's collection on the server.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    /** Collects a notebook; the server's answer shows as a toast. */
    public static void collectNoteBook(final Activity activity, NoteBook noteBook) {
        // The URL is built on the calling thread, before the background task runs, from the
        // activity and the notebook's cid.
        final String url = ApiUrls.getCollectNoteBookUrl(activity, noteBook.getCid());
        final Handler main = new Handler(Looper.getMainLooper());
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TData<?> reply;
                try {
                    // Read as a raw TData because only the result code and message are used. A
                    // failed fetch or an unreadable reply becomes null.
                    reply = JsonHelper.getInstance().fromJson(NetworkUtils.fetchString(url), TData.class);
                } catch (Exception e) {
                    reply = null;
                }
                // Result 1 shows the success text; otherwise the server's message if it sent one,
                // else the failure text.
                final String message = reply != null && reply.getResult() == 1 ? "收藏成功"
                        : reply != null && reply.getMsg() != null ? reply.getMsg() : "收藏失败";
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is skipped when ImageLoader2 reports the activity as
                        // finishing, since the reply can arrive late.
                        if (!ImageLoader2.isFinishing(activity)) {
                            ToastUtil.showToast(activity, message);
                        }
                    }
                });
            }
        });
    }
}
