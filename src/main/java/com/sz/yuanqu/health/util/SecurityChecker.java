/*
 * Answers four independent yes/no checks about the runtime. The first tells whether a given screen
 * is on top of the current task. The second tells whether a debugger is attached or a listed hook
 * manager package is installed. The third tells whether the system build carries test-keys tags,
 * and the fourth whether listed hook classes load or listed hook files exist. Each check stops at
 * its first match and keeps no state, and callers decide what a true result means.
 */
package com.sz.yuanqu.health.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import java.io.File;
import java.util.List;

/**
 * 运行环境安全检查：界面劫持、调试与 Hook 框架、测试签名系统
 */
public class SecurityChecker {

    /** Hook 框架的管理程序包名 */
    private static final String[] HOOK_PACKAGES = {
            "de.robv.android.xposed.installer",
            "org.meowcat.edxposed.manager",
            "org.lsposed.manager",
            "com.saurik.substrate",
            "re.frida.server"
    };

    /** Hook 工具的类 */
    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge",
            "de.robv.android.xposed.XposedHelpers",
            "com.saurik.substrate.MS"
    };

    /** Hook 工具在文件系统中留下的文件 */
    private static final String[] HOOK_FILES = {
            "/system/framework/XposedBridge.jar",
            "/system/lib/libsubstrate.so",
            "/system/lib64/libsubstrate.so",
            "/data/local/tmp/frida-server",
            "/data/local/tmp/re.frida.server"
    };

    /**
     * 当前任务栈顶的界面是否为 className（完整类名或 getLocalClassName 的形式）。
     * 取不到任务信息时视为在栈顶。
     */
    public static boolean isActivityOnTop(Activity activity, String className) {
        // getRunningTasks(1) asks for just the frontmost task.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return true;
        }
        String top = tasks.get(0).topActivity.getClassName();
        // The suffix test lets a short name match: a top of "a.b.MainActivity" with className
        // "MainActivity" is true through endsWith(".MainActivity").
        return top.equals(className) || top.endsWith("." + className);
    }

    /** 调试器已连接，或装有 Hook 框架 */
    public static boolean isDeviceCompromised(Context context) {
        if (Debug.isDebuggerConnected()) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        for (String pkg : HOOK_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // reaching the return means it is installed.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return false;
    }

    /** 系统为测试签名（test-keys）编译 */
    public static boolean isSystemCompromised() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** 类路径或文件系统中存在 Hook 工具 */
    public static boolean isEnvironmentCompromised() {
        for (String name : HOOK_CLASSES) {
            try {
                // Passing false loads the class without running its static initializer; finding it
                // through this class loader counts as present.
                Class.forName(name, false, SecurityChecker.class.getClassLoader());
                return true;
            } catch (ClassNotFoundException e) {
                // 不存在
            }
        }
        for (String path : HOOK_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
