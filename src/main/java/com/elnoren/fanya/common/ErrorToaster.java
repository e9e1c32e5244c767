package com.elnoren.fanya.common;

import android.content.Context;
import android.widget.Toast;

import com.elnoren.mobile.R;

import org.json.JSONObject;

/**
 * Shows the error a course request came back with: the server's message for a refused request,
 * a plain data error when no reply came. Nothing is shown for answers taken from a cache.
 */
public final class ErrorToaster {

    private ErrorToaster() {
    }

    public static void showError(Context context, JSONObject json, boolean fromCache) {
        if (context == null || fromCache) {
            return;
        }
        if (json == null) {
            Toast.makeText(context, R.string.error_data, Toast.LENGTH_SHORT).show();
        } else if (json.optInt("result") != 1) {
            String message = json.optString("errorMsg", json.optString("msg", ""));
            if (message.isEmpty()) {
                Toast.makeText(context, R.string.error_data, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
