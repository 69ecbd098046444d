/*
 * Lazily created singleton over one private SharedPreferences file. Every accessor takes a Context
 * and opens the file by name, and the instance holds no state of its own.
 */
package com.sz.yuanqu.health.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置存取，所有键值保存在同一个 SharedPreferences 文件中
 */
public class PrefsManager {

    private static final String FILE_NAME = "yqhealth_config";
    private static PrefsManager instance;

    private PrefsManager() {
    }

    /**
     * Synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * apply() updates the in-memory preferences at once, so the next get sees the value, but the
     * disk write finishes asynchronously.
     */
    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
