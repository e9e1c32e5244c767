/*
 * showCloseMenu turns the picked menu item into a code and hands it to close. close then posts the
 * stream name, vdoid and code to the live-close URL on a new thread. Without waiting for that
 * post, close calls the listener on the caller's thread. When liveParams is null nothing is
 * posted, but the listener still runs.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.fanzhou.util.NetworkUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.nio.charset.Charset;

/**
 * Closes the host's live window: the close menu lets the host end the live (code 1) or leave it
 * for now (code 0); a window closed after the live ended or failed gives -1. The server is told
 * the code, then the window closes.
 */
public class LiveWindowManager {

    public static final int CODE_END = 1;
    public static final int CODE_LEAVE = 0;
    public static final int CODE_CLOSED = -1;

    public interface OnCloseListener {
        void onClose();
    }

    private final Context context;
    private final LiveParams liveParams;

    public LiveWindowManager(Context context, LiveParams liveParams) {
        this.context = context;
        this.liveParams = liveParams;
    }

    public void showCloseMenu(View anchor, final OnCloseListener listener) {
        new AlertDialog.Builder(context)
                .setItems(R.array.live_close_menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Item 0 becomes CODE_END and every other item CODE_LEAVE; CODE_CLOSED
                        // never comes from this menu and is reached only by calling close
                        // directly.
                        close(which == 0 ? CODE_END : CODE_LEAVE, listener);
                    }
                })
                .setNegativeButton(R.string.comment_cancle, null)
                .show();
    }

    public void close(final int code, OnCloseListener listener) {
        if (liveParams != null) {
            // The post runs off the caller's thread, so onClose below runs before the server
            // answers, and a failed post is only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Charset utf8 = Charset.forName("UTF-8");
                        MultipartEntity entity = new MultipartEntity();
                        entity.addPart("streamName", new StringBody(liveParams.getStreamName(), utf8));
                        entity.addPart("vdoid", new StringBody(liveParams.getVdoid(), utf8));
                        entity.addPart("code", new StringBody(String.valueOf(code), utf8));
                        NetworkUtils.postMultipart(ApiUrls.getLiveCloseUrl(), entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // This runs whether or not a post was started, so the window closes even when there were
        // no params to report.
        if (listener != null) {
            listener.onClose();
        }
    }
}
