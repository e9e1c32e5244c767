/*
 * Holds a single process-wide cache, made on the first getInstance() call, which keeps the 200
 * most recently used attachments keyed by message id.
 */
package com.elnoren.mobile.chat.util;

import android.util.LruCache;

import com.elnoren.mobile.group.Attachment;

/**
 * The attachments parsed from chat messages, by message id.
 */
public final class AttachmentCache {

    private static AttachmentCache instance;

    private final LruCache<String, Attachment> cache = new LruCache<>(200);

    /**
     * Synchronized so that two first calls cannot make two caches.
     */
    public static synchronized AttachmentCache getInstance() {
        if (instance == null) {
            instance = new AttachmentCache();
        }
        return instance;
    }

    public Attachment get(String messageId) {
        // Null when the id was never put or has since been evicted.
        return cache.get(messageId);
    }

    public void put(String messageId, Attachment attachment) {
        cache.put(messageId, attachment);
    }
}
