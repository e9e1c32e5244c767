package com.fanzhou.loader;

import android.content.Context;

import com.fanzhou.common.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a server reply kept in a Result: its status ("result"), message ("msg") and its "data"
 * object as the given type.
 */
public final class DataParser {

    private DataParser() {
    }

    public static void parseObject(Context context, Result result, Class<?> type) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            result.setStatus(json.optInt("result"));
            result.setMessage(json.optString("msg"));
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.setData(JsonHelper.getInstance().fromJson(data.toString(), type));
            }
        } catch (JSONException | RuntimeException e) {
            result.setStatus(0);
            result.setMessage("数据解析失败");
        }
    }
}
