package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the server a live's state, and opens a live's detail page. Status requests run one at a
 * time on a worker and are answered on the handler given (the main thread's when null); while
 * paused or after release no answer is delivered.
 */
public class LiveDetailLauncher {

    private final Handler handler;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile boolean paused;
    private volatile boolean released;

    public LiveDetailLauncher() {
        this(null, null);
    }

    public LiveDetailLauncher(Context context, Handler handler) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /** The live's state, asked on this thread; null when the server cannot be reached. */
    public LiveStatus getLiveStatus(String streamName, String vdoid) {
        try {
            return JsonHelper.getInstance().fromJson(
                    NetworkUtils.fetchString(ApiUrls.getLiveStatusUrl(streamName, vdoid)), LiveStatus.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Asks the live's state in the background; a failed request answers SKIP_STATUS_CODE. */
    public void requestStatus(final String streamName, final String vdoid, final LiveStatusListener listener) {
        if (released) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                LiveStatus status = getLiveStatus(streamName, vdoid);
                final int value = status == null ? LiveController.SKIP_STATUS_CODE : status.getLivestatus();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!paused && !released) {
                            listener.onStatusChanged(streamName, value);
                        }
                    }
                });
            }
        });
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        released = true;
        worker.shutdown();
    }

    /** Opens the live's page: the page the live was opened from, else the live's detail page. */
    public static void launch(Context context, LiveParams liveParams, String pageUrl) {
        if (liveParams == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setTitle(liveParams.getLiveTitle());
        params.setUrl(StringUtils.isEmpty(pageUrl)
                ? ApiUrls.getLiveDetailUrl(liveParams.getStreamName(), liveParams.getVdoid()) : pageUrl);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
