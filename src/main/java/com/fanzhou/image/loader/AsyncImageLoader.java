/*
 * Each loadImage call queues one job on a single background thread, which decodes the image and
 * posts the bitmap back to the main thread for the listener. Jobs run one at a time in call order,
 * and all callers share the one instance.
 */
package com.fanzhou.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads images (file:// or web addresses) into bitmaps off the main thread.
 */
public final class AsyncImageLoader {

    private static final AsyncImageLoader INSTANCE = new AsyncImageLoader();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AsyncImageLoader() {
    }

    public static AsyncImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(final String uri, final ImageLoadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (uri.startsWith("file://")) {
                        bitmap = BitmapFactory.decodeFile(Uri.parse(uri).getPath());
                    } else {
                        InputStream in = new URL(uri).openStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    }
                } catch (Exception e) {
                    // Any failure, from a bad address to a network error, leaves bitmap null, and
                    // the listener is still called, with null.
                    e.printStackTrace();
                }
                final Bitmap image = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view argument is always null from this loader.
                        listener.onComplete(uri, null, image);
                    }
                });
            }
        });
    }
}
