package com.fanzhou.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Hears an image load end, on the main thread; the bitmap is null when the image cannot be read.
 */
public interface ImageLoadListener {

    void onComplete(String imageUri, View view, Bitmap loadedImage);
}
