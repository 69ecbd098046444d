/*
 * Fixed global keyboard settings. Every getter returns a constant, so screenshots are always
 * blocked and no icons are shown, and SM2 is the only export algorithm.
 */
package com.misarel.safekb.api;

/**
 * 安全键盘的全局设置
 */
public class KbSettings {

    /** 导出密文的算法 */
    public enum CryptoType {
        SM2
    }

    /** 键盘窗口禁止截屏 */
    public static boolean isScreenshotDisabled() {
        return true;
    }

    public static String getTitle() {
        return "安全键盘";
    }

    /** 标题左侧的图标，0为无 */
    public static int getIcon() {
        return 0;
    }

    public static String getSpaceTitle() {
        return "安全输入";
    }

    /** 空格键上的图标，0为无 */
    public static int getSpaceIcon() {
        return 0;
    }
}
