package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.elnoren.util.AppConstants;

import java.io.File;
import java.io.InputStream;

/**
 * Photo helpers: the size of an image, the system crop screen, and thumbnails for image views.
 */
public final class PhotoUtils {

    /** Gets the width of an image once it is known. */
    public interface SizeCallback {
        void onSizeReady(int width);
    }

    private PhotoUtils() {
    }

    /** Reports the width in pixels of the image at uri (file:// or content://), 0 when unreadable. */
    public static void loadImageSize(Context context, String uri, SizeCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onSizeReady(Math.max(options.outWidth, 0));
    }

    /** The folder for photos the camera takes, or null when there is no storage for them. */
    public static String getPhotoDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(AppConstants.DATA_DIR, "photo");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Opens the system crop for the image at uri, with no set output size. */
    public static File cropPhoto(Activity activity, String uri, int aspectX, int aspectY, int requestCode) {
        return cropPhoto(activity, uri, aspectX, aspectY, 0, 0, requestCode);
    }

    /**
     * Opens the system crop for the image at uri, scaled to outputX by outputY pixels when both are
     * above 0, and returns the file the crop will be written to.
     */
    public static File cropPhoto(Activity activity, String uri, int aspectX, int aspectY, int outputX, int outputY,
                                 int requestCode) {
        File dir = new File(AppConstants.DATA_DIR, "cropimg");
        dir.mkdirs();
        File cropFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.parse(uri), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
        }
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        activity.startActivityForResult(intent, requestCode);
        return cropFile;
    }

    /** Shows the image file in the view, decoded off the main thread to about size pixels. */
    static void showImage(final ImageView view, final String path, final int size) {
        view.setTag(path);
        view.setImageDrawable(null);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return path.equals(view.getTag()) ? decode(path, size) : null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && path.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
