/*
 * Resolves directory names against the external storage root to check for them or create them.
 * isSdCardMounted is static, while the path methods need an instance.
 */
package com.sz.yuanqu.health.util;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储目录操作，目录名相对于外部存储根目录
 */
public class StorageHelper {

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 外部存储根目录，以 "/" 结尾 */
    public String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public boolean exists(String dir) {
        return new File(getStoragePath() + dir).exists();
    }

    public boolean createDir(String dir) {
        // mkdirs also creates missing parents, and it returns false when the directory already
        // exists.
        return new File(getStoragePath() + dir).mkdirs();
    }
}
