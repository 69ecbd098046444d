/*
 * The app's decoder for its encrypted list of offline packages (the asset that
 * AppConfig.dataFileName names). No such asset ships and nothing is decoded here: decrypt answers
 * an empty list, "[]" (no offline package known), and ZipManager.deleteZip falls back to its
 * default id.
 */
package com.sz.yuanqu.health.util.crypto;

public class EncryptUtils {
    public static String decrypt(String text) {
        return "[]";
    }
}
