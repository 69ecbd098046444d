/*
 * Plain mutable holder for one installed application: display name, package name, version name,
 * integer version code and icon. Each is set on its own through a setter with no checks, so a
 * field stays null, or 0 for the code, until it is set.
 */
package com.sz.yuanqu.health.bean;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息
 */
public class AppInfo {
    private String appName;
    private String appPackageName;
    private String versionName;
    /**
     * Numeric version code, kept apart from the display string in versionName.
     */
    private int verCode;
    private Drawable icon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
