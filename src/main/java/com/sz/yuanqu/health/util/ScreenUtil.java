/*
 * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when the
 * resource does not exist.
 */
package com.sz.yuanqu.health.util;

import android.content.Context;

/**
 * 屏幕相关
 */
public class ScreenUtil {
    /** 状态栏高度(px)，取不到时为 0 */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
