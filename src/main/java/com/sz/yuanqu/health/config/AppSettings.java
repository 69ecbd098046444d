package com.sz.yuanqu.health.config;

/**
 * 应用设置
 */
public class AppSettings {
    /** 调试模式：为 false 时密码键盘窗口禁止截屏，为 true 时隐私页 WebView 允许远程调试 */
    public static boolean isDebug = false;
    /** 发现新版本时更新对话框的提示文字 */
    public static String newVersionMessage = "发现新版本，请更新后使用";
}
