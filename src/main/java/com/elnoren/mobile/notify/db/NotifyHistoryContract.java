package com.elnoren.mobile.notify.db;

/**
 * The columns of tb_notify_history that NotifyHistoryDao reads.
 */
public final class NotifyHistoryContract {

    private NotifyHistoryContract() {
    }

    public static final class Table {
        public static final String[] COLUMNS = {"user_id", "id", "target_type", "json", "update_time"};
    }
}
