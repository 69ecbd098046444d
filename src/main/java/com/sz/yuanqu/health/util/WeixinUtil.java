/*
 * Detects WeChat by asking PackageManager for its package info; NameNotFoundException means it is
 * not installed.
 */
package com.sz.yuanqu.health.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 微信相关
 */
public class WeixinUtil {
    /** 是否安装了微信（com.tencent.mm） */
    public static boolean isWeixinInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
