/*
 * Wraps a private SharedPreferences file named by the caller, opened through BmobIMClient's
 * context. getInstance builds a new wrapper on each call. A missing key reads as null for strings
 * and 0 for longs, and each put is written at once with commit.
 */
package cn.bmob.newim.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.newim.core.BmobIMClient;

/**
 * 以name命名的SharedPreferences
 */
public final class PreferenceHelper {

    private final SharedPreferences preferences;

    private PreferenceHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceHelper getInstance(String name) {
        // BmobIMClient.getContext() must return a context here, or getSharedPreferences is called
        // on null.
        return new PreferenceHelper(BmobIMClient.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the write finishes.
        preferences.edit().putString(key, value).commit();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
