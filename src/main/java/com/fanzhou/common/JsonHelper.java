/*
 * Holds one shared Gson in a single eagerly made instance, so every caller parses and writes JSON
 * with the same default settings.
 */
package com.fanzhou.common;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's one JSON reader and writer.
 */
public final class JsonHelper {

    private static final JsonHelper INSTANCE = new JsonHelper();

    private final Gson gson = new Gson();

    private JsonHelper() {
    }

    public static JsonHelper getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Takes a reflect Type for generic targets that a Class cannot express, such as the
     * parameterized TMsg type that MsgLoader builds.
     */
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
