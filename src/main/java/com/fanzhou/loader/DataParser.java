package com.fanzhou.loader;

import android.content.Context;

import com.fanzhou.common.JsonHelper;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a server reply {"result": 1 or 0, "msg" or "errorMsg": text, "data": ...} held as a
 * Result's raw data into its status, message and data. A reply that is missing or unreadable
 * leaves status 0.
 */
public final class DataParser {

    private DataParser() {
    }

    /** Only the status and the message. */
    public static JSONObject parseResultStatus(Context context, Result result) {
        if (result.getRawData() == null) {
            return null;
        }
        try {
            JSONObject reply = new JSONObject(result.getRawData());
            result.setStatus(reply.optInt("result"));
            String message = reply.optString("msg", null);
            if (result.getStatus() != 1 && reply.has("errorMsg")) {
                message = reply.optString("errorMsg");
            }
            result.setMessage(message);
            return reply;
        } catch (JSONException e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
            return null;
        }
    }

    /** The data object as an instance of the class. */
    public static <T> void parseObject(Context context, Result result, Class<T> type) {
        JSONObject reply = parseResultStatus(context, result);
        if (reply != null && result.getStatus() == 1 && reply.optJSONObject("data") != null) {
            result.setData(JsonHelper.getInstance().fromJson(reply.optJSONObject("data").toString(), type));
        }
    }

    /** The data object {"list": [...]} as a ListData of the class. */
    public static <T> void parseList(Context context, Result result, Class<T> type) {
        JSONObject reply = parseResultStatus(context, result);
        if (reply != null && result.getStatus() == 1) {
            JSONObject data = reply.optJSONObject("data");
            ListData<T> list = data == null ? new ListData<T>() : JsonHelper.getInstance().<ListData<T>>fromJson(
                    data.toString(), TypeToken.getParameterized(ListData.class, type).getType());
            result.setData(list);
        }
    }
}
