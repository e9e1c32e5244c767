/*
 * Queries the MediaStore's external images in date-added order and folds the rows into one
 * ImageBucket per bucket id, kept in the order each bucket first appears; the result is cached in
 * the buckets field. init must run before getImageBuckets, since readBuckets uses the resolver
 * that init sets. close drops both the cache and the resolver, so a later read needs init again.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elnoren.mobile.group.ImageBucket;
import com.fanzhou.common.ImageItem;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from the MediaStore and groups them by folder (bucket).
 */
public class AlbumImageDao {

    /**
     * readBuckets reads these columns by index, so their order matters: 0 path, 1 bucket id, 2
     * bucket name, 3 date taken, 4 date added.
     */
    private static final String[] COLUMNS = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED};

    private ContentResolver resolver;
    private List<ImageBucket> buckets;

    public void init(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * The folders with their images, oldest first. The first call reads the MediaStore; later ones
     * reuse that reading unless refresh is true. The list returned is the caller's to change.
     */
    public List<ImageBucket> getImageBuckets(boolean refresh) {
        if (buckets == null || refresh) {
            buckets = readBuckets();
        }
        // A fresh list, so callers that add or remove buckets leave the cache untouched; the
        // ImageBucket objects themselves are shared.
        return new ArrayList<>(buckets);
    }

    private List<ImageBucket> readBuckets() {
        Map<String, ImageBucket> byId = new LinkedHashMap<>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null,
                MediaStore.Images.Media.DATE_ADDED + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String bucketId = cursor.getString(1);
                    ImageBucket bucket = byId.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.setBucketId(bucketId);
                        bucket.setBucketName(cursor.getString(2));
                        bucket.setImageList(new ArrayList<ImageItem>());
                        byId.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.setImagePath(path);
                    long taken = cursor.getLong(3);
                    // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, so the fallback is
                    // scaled; e.g. a row with no date taken and date added 1000 gets a time of
                    // 1000000.
                    item.setTokenTime(taken > 0 ? taken : cursor.getLong(4) * 1000);
                    bucket.getImageList().add(item);
                    bucket.setCount(bucket.getImageList().size());
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }
        return new ArrayList<>(byId.values());
    }

    /** Adds the image file to the MediaStore under the given title. */
    public void insertImage(Context context, String name, String path) throws FileNotFoundException {
        MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, null);
    }

    public void close() {
        buckets = null;
        resolver = null;
    }
}
