/*
 * Holds only constants and cannot be instantiated; PROJECTION names thirteen columns in the order
 * a query lists them.
 */
package com.elnoren.mobile.feedback.db;

/**
 * The columns of tb_feedback that FeedbackMessageDao reads.
 */
public final class FeedbackDbContract {

    private FeedbackDbContract() {
    }

    public static final class FeedbackColumns {
        public static final String[] PROJECTION = {"_id", "id", "message_type", "media_type", "content",
                "image_url", "image_name", "owner", "school_id", "time", "state", "sign", "info"};
    }
}
