/*
 * Static Gson wrappers that return null for empty input or a null type instead of calling Gson.
 * One Gson instance is created in the static block, and each method creates it again if it is
 * null. The Class-based parse and toJson also return null on any exception from Gson. The
 * TypeToken parse lets parse errors propagate.
 */
package com.sz.yuanqu.health.web;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {

    private static Gson gson;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        if (gson == null) {
            gson = new Gson();
        }
        if (typeToken == null || TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, typeToken.getType());
    }

    public static <T> T fromJson(String json, Class<T> c) {
        if (gson == null) {
            gson = new Gson();
        }
        try {
            if (c == null || TextUtils.isEmpty(json)) {
                return null;
            }
            return gson.fromJson(json, c);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        if (gson == null) {
            gson = new Gson();
        }
        if (object == null) {
            return null;
        }
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            return null;
        }
    }
}
