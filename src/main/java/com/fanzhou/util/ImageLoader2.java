package com.fanzhou.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image and screen helpers.
 */
public final class ImageLoader2 {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private ImageLoader2() {
    }

    /** True when the activity is gone or closing, so no result should touch it. */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** True when the context is an activity that is gone or closing. */
    public static boolean isContextFinishing(Context context) {
        return context instanceof Activity && isFinishing((Activity) context);
    }

    /** True when the device has a connected network. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A message for the user about what stopped a request, or null when there is none to give. */
    /** True when there is no activity, or it is destroyed. */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    public static void hideSoftInput(Context context, android.view.View view) {
        if (view != null) {
            ((android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String resolveMessage(Context context, Throwable error) {
        if (error instanceof IOException) {
            return context.getString(R.string.network_error);
        }
        return error == null ? null : error.getMessage();
    }

    /**
     * Shows the placeholder, then the image at url once it is fetched; the view's tag holds the
     * url it waits for, so a view given another url meanwhile keeps that one.
     */
    public static void load(Context context, final String url, final ImageView view, int placeholder) {
        view.setImageResource(placeholder);
        load(context, url, view);
    }

    /** The address of the image scaled to width by height; mode 1 crops to fill. */
    public static String getResizedImageUrl(String url, int width, int height, int mode) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height + "&mode=" + mode;
    }

    /** Shows the placeholder, then the image once it is fetched. */
    public static void loadImage(Context context, String url, ImageView view, int placeholder) {
        view.setImageResource(placeholder);
        view.setTag(url);
        if (url != null && !url.isEmpty()) {
            load(context, url, view);
        }
    }

    /** Shows the image at url in the view once it is fetched, as the form with a placeholder does. */
    public static void load(Context context, final String url, final ImageView view) {
        view.setTag(url);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Bitmap image = bitmap;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null && url.equals(view.getTag())) {
                            view.setImageBitmap(image);
                        }
                    }
                });
            }
        });
    }

    /** A time the server gives in milliseconds as "2024-03-05 14:07"; other text as it is. */
    public static String formatTime(String time) {
        try {
            return com.elnoren.mobile.chat.util.TimeFormatter.format(Long.parseLong(time));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /** Writes the bitmap to the file; false when it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the file's bytes to the target (made with its folder); false when that fails. */
    public static boolean copyFile(File from, File to) {
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try {
            InputStream in = new java.io.FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    return true;
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
