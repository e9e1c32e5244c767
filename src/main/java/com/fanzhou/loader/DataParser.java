package com.fanzhou.loader;

import android.content.Context;

import com.fanzhou.common.JsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a server reply ({"result": 1 or 0, "msg" or "errorMsg", "data": ...}) into its Result.
 */
public final class DataParser {

    private DataParser() {
    }

    /** Status and message (msg on success, errorMsg else); the reply, or null when there is none. */
    public static JSONObject parseResultStatus(Context context, Result result) {
        if (result.getRawData() == null) {
            return null;
        }
        try {
            JSONObject reply = new JSONObject(result.getRawData());
            result.setStatus(reply.optInt("result"));
            result.setMessage(reply.optString(result.getStatus() == 1 ? "msg" : "errorMsg", null));
            return reply;
        } catch (JSONException e) {
            result.setStatus(0);
            return null;
        }
    }

    /** Status and message, and the "data" object as an instance of the type. */
    public static <T> void parseObject(Context context, Result result, Class<T> type) {
        JSONObject reply = parseResultStatus(context, result);
        if (reply != null && result.getStatus() == 1 && reply.optJSONObject("data") != null) {
            try {
                result.setData(JsonHelper.getInstance().fromJson(reply.optJSONObject("data").toString(), type));
            } catch (JsonSyntaxException e) {
                result.setStatus(0);
            }
        }
    }

    /** Status and message, and the "data" array as a List of the type. */
    public static <T> void parseList5(Context context, Result result, Class<T> type) {
        parseList(context, result, type);
        if (result.getData() instanceof ListData) {
            result.setData(((ListData<?>) result.getData()).getList());
        }
    }

    /** Status and message, and the "data" array as a ListData of the type. */
    public static <T> void parseList(Context context, Result result, Class<T> type) {
        JSONObject reply = parseResultStatus(context, result);
        if (reply == null) {
            return;
        }
        try {
            JSONArray array = reply.optJSONArray("data");
            if (array != null) {
                Gson gson = new Gson();
                List<T> list = new ArrayList<T>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(gson.fromJson(array.get(i).toString(), type));
                }
                ListData<T> data = new ListData<T>();
                data.setList(list);
                result.setData(data);
            }
        } catch (JSONException e) {
            result.setStatus(0);
        } catch (JsonSyntaxException e) {
            result.setStatus(0);
        }
    }
}
