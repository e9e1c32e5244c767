/*
 * Shows a short message to the user as a toast through ToastUtil.
 */
package com.elnoren.mobile.downloadcenter.util;

import android.content.Context;

import com.fanzhou.util.ToastUtil;

/**
 * Tells the user a short message.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static void showMessage(Context context, String message) {
        ToastUtil.showToast(context, message);
    }
}
