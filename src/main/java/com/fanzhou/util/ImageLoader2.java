package com.fanzhou.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.elnoren.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image and screen helpers.
 */
public final class ImageLoader2 {

    private ImageLoader2() {
    }

    /** True when the activity is gone or closing, so no result should touch it. */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** A message for the user about what stopped a request, or null when there is none to give. */
    public static String resolveMessage(Context context, Throwable error) {
        if (error instanceof IOException) {
            return context.getString(R.string.network_error);
        }
        return error == null ? null : error.getMessage();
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
}
