/*
 * Turns a JSON string into a typed message: parse reads the "type" field and hands the object to a
 * concrete builder, while the two static helpers let builders read optional fields without
 * throwing.
 */
package com.calvodor.sdkbase.core;

import android.text.TextUtils;

import com.calvodor.sdkbase.RKCloudLog;

import org.json.JSONObject;

public abstract class BaseMessage {

    private static final String tag = BaseMessage.class.getSimpleName();

    /**
     * message type
     * 
     * @return message type, e.g. "PPM"
     */
    public abstract String getType();

    /**
     * Returns null for empty input, for unknown types or on any parsing error. "PPM" and "PPMC"
     * both produce a PpmMessage, so getType on the result reports "PPM" either way.
     */
    public static BaseMessage parse(String str) {
        BaseMessage msg = null;

        if (false == TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                String msgType = json.getString("type");
                if ("PPM".equals(msgType)) {
                    msg = PpmMessage.fromJson(json);
                } else if ("PPMC".equals(msgType)) {
                    msg = PpmMessage.fromJson(json);
                } else {
                    RKCloudLog.w(tag, "unKnow message = " + str);
                }
            } catch (Exception e) {
                RKCloudLog.e(tag, "build -- error info=" + e.getMessage(), e);
            }
        }
        return msg;
    }

    /**
     * A missing key, or a value that cannot be read as a string, leaves the initial value in
     * place; the failure is only logged.
     */
    static String getStringOrEmpty(JSONObject json, String key) {
        String value = "";
        try {
            if (json.has(key)) {
                value = json.getString(key);
            }
        } catch (Exception e) {
            RKCloudLog.w(tag, "getString -- not find key =" + key);
        }
        return value;
    }

    /**
     * Uses the same fallback as getStringOrEmpty: an absent or non-numeric value gives 0 and is
     * only logged.
     */
    static long getLongOrZero(JSONObject json, String key) {
        long value = 0;
        try {
            if (json.has(key)) {
                value = json.getLong(key);
            }
        } catch (Exception e) {
            RKCloudLog.w(tag, "getLong -- not find key =" + key);
        }
        return value;
    }
}
