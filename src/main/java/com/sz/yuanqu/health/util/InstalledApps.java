/*
 * Finds which of a fixed set of map apps are installed. getInstalledMapApps runs getAppInfo for
 * each entry of mapPackages, and getAppInfo scans the package manager's list of installed
 * packages. isAutonaviInstalled and isBaiduMapInstalled instead test whether the app's data
 * directory exists.
 */
package com.sz.yuanqu.health.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sz.yuanqu.health.bean.AppInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description:
 * 判断手机是否安装了某应用方法,通过多种方式和渠道进行验证
 */
public class InstalledApps {

    public static AppInfo getAppInfo(Context context, String package_name) {
        //包管理操作管理类
        PackageManager pm = context.getPackageManager();

        //获取到安装包的信息
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        AppInfo appInfo = null;
        // The scan covers every installed package and needs an exact match on the package name.
        // The first match fills an AppInfo and stops the loop, and no match returns null.
        for (PackageInfo packageInfo : packageInfoList) {
            //如果找到对应的应用则将以下应用的信息存储在对象中
            if (package_name.equals(packageInfo.packageName)) {
                appInfo = new AppInfo();
                appInfo.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());           //获取程序名称
                appInfo.setAppPackageName(packageInfo.packageName);                                 //获取程序的包名
                appInfo.setVersionName(packageInfo.versionName);                                    //获取程序的版本名
                appInfo.setVerCode(packageInfo.versionCode);                                        //获取程序的版本号
                appInfo.setIcon(packageInfo.applicationInfo.loadIcon(pm));                          //获取程序的图标
                break;
            }
        }
        return appInfo;
    }

    //支持的地图应用包名
    public static String[] mapPackages = {
            "com.autonavi.minimap",
            "com.baidu.BaiduMap"
    };

    /**
     * @Description: 获取到支持此功能的地图软件信息
     */
    public static List<AppInfo> getInstalledMapApps(Context context) {
        List<AppInfo> installedMapApps = new LinkedList<>();
        for (String packageName : mapPackages) {
            AppInfo appInfo = getAppInfo(context, packageName);
            if (appInfo != null) {
                // Packages that are not found are left out, so an empty list means that no entry
                // of mapPackages is installed.
                installedMapApps.add(appInfo);
            }
        }
        return installedMapApps;
    }

    /**
     * @return boolean
     * @Description: 验证手机上是否安装高德地图
     */
    public static boolean isAutonaviInstalled() {
        return isAppDataPresent("com.autonavi.minimap");
    }

    /**
     * @return boolean
     * @Description: 验证手机上是否安装百度地图
     */
    public static boolean isBaiduMapInstalled() {
        return isAppDataPresent("com.baidu.BaiduMap");
    }

    /**
     * @return boolean
     * @Description: 根据包名查看是否在手机上安装
     */
    private static boolean isAppDataPresent(String packageName) {
        // The result depends only on File.exists for /data/data/<package>, not on the package list
        // that getAppInfo uses.
        return new File("/data/data/" + packageName).exists();
    }

}
