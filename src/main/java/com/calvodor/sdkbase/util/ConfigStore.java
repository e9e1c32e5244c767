/*
 * Reads and writes one private SharedPreferences file through a lazily created singleton. Each
 * getter returns its default when the key is absent. Each write goes through apply, which returns
 * before the value reaches disk, although later reads from this store already see it.
 */
package com.calvodor.sdkbase.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvodor.sdkbase.core.RKCloudManager;

/**
 * The SDK's stored settings (session, account, limits, push ids, message serial), kept in the
 * app's shared preferences so that a later start can log in offline.
 */
public final class ConfigStore {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static ConfigStore instance;

    private final SharedPreferences prefs;

    private ConfigStore(Context context) {
        prefs = context.getSharedPreferences("rkcloud_config", Context.MODE_PRIVATE);
    }

    /** Needs RKCloudManager.appContext, which init sets first. */
    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore(RKCloudManager.appContext);
        }
        return instance;
    }

    public String get(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Read a key back with the type it was written with: SharedPreferences throws
     * ClassCastException when the stored value has another type.
     */
    public int get(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long get(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * Same as get(key, long), under an explicit name.
     */
    public long getLong(String key, long defValue) {
        return get(key, defValue);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Same as put(key, long), under an explicit name.
     */
    public void putLong(String key, long value) {
        put(key, value);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        // Removes every key at once, including the stored session and account.
        prefs.edit().clear().apply();
    }
}
