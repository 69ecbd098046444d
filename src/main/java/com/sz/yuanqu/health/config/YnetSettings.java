/*
 * Constant preference keys shared by every reader and writer of PrefsManager, so they all address
 * the same stored entries.
 */
package com.sz.yuanqu.health.config;

/**
 * PrefsManager 中使用的键
 */
public class YnetSettings {
    /**
     * The literal string is what gets stored, not the constant name, so editing the literal
     * orphans values saved under the old key.
     */
    public static final String isFirstRunKey = "isFristRun";
    public static final String versionKey = "versionName";
    public static final String nameCNKey = "nameCN";
    public static final String phoneNumberKey = "phoneNumber";
    public static final String clickForgetGestureKey = "clickForgetGesture";
    public static final String enableGesturePassWordKey = "enableGesturePassWord";
    /** 加在手机号前，保存该用户的手势密码 */
    public static final String gesturePassWordKey = "gesturePassWord";
}
