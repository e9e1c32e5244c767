/*
 * Holds a single eagerly created instance reached through getInstance, and has no other behaviour.
 */
package com.fanzhou.image.loader;

/**
 * The app's image loader.
 */
public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }
}
