/*
 * Thin wrappers over android.util.Log that use the one tag SafeKB, at info level and at error
 * level with or without a throwable.
 */
package com.misarel.safekb.support;

import android.util.Log;

/**
 * 安全键盘的日志
 */
public class SafeKBLog {

    private static final String TAG = "SafeKB";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
