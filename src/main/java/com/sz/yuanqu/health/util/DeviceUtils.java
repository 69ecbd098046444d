/*
 * Collects device helpers: screen size and dp/px conversion, a switch of the process-wide service
 * settings in ServiceUrls, a click throttle built on RxBinding, root detection, and a reflective
 * check of the notification app-op. applyProfile is the only method that writes shared state. Root
 * detection looks for an executable su file, first in fixed directories and then in the PATH
 * directories only when the first search finds none. The file and reflection checks turn caught
 * exceptions into false.
 */
package com.sz.yuanqu.health.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.WindowManager;

import com.sz.yuanqu.health.config.ServiceUrls;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceUtils {
       
    
    /** 获取屏幕宽度 */    
    public static int getScreenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }
      
    /** dp转pix */    
    public static int dpToPx(Context context, float dpVal) {
       
        // Adding 0.5 before the cast rounds positive input to the nearest pixel; at density 1.5,
        // 15dp gives 22.5 + 0.5 = 23 pixels.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }  
    
    
    /** pix转dp*/    
    public static int pxToDp(Context context, int pixVal) {
        
        float density = context.getResources().getDisplayMetrics().density;
        
        // The cast truncates toward zero, so adding 0.5 with the input's sign rounds half away
        // from zero; at density 2, -5px gives -2.5 - 0.5 = -3dp.
        return (int) (pixVal/density + (pixVal>=0 ? .5f: -.5f) );
    }  
    /** 
     * 按序号切换当前使用的服务地址与密钥
     *
     * @param profile 0-3，其他值不做处理
     */
    public static void applyProfile(int profile) {
        // The fields are static, so a switch applies to every later reader in the process. Values
        // outside 0-3 leave all fields unchanged. Profiles 0 to 2 share ecKeyTest and
        // ecKeyTestSixPwd, and only profile 3 uses ecKeyProd and ecKeyProdSixPwd.
        switch (profile) {
            case 0:
                // Each case assigns the same eleven fields in the same order, so a new field has
                // to be set in all four cases to keep the profiles consistent.
                ServiceUrls.scheme = ServiceUrls.sitScheme;
                ServiceUrls.serverPort = ServiceUrls.sitServerPort;
                ServiceUrls.serverIp = ServiceUrls.sitServerIp;
                ServiceUrls.serverName = ServiceUrls.sitServerName;
                ServiceUrls.privacyPath = ServiceUrls.sitPrivacyPath;
                ServiceUrls.mainPath = ServiceUrls.sitMainPath;
                ServiceUrls.downloadUrl = ServiceUrls.sitDownloadUrl;
                ServiceUrls.pageServer = ServiceUrls.sitPageServer;
                ServiceUrls.listenerUrl = ServiceUrls.sitListenerUrl;
                ServiceUrls.ecKey = ServiceUrls.ecKeyTest;
                ServiceUrls.ecKeySixPwd = ServiceUrls.ecKeyTestSixPwd;
                break;
            case 1:
                ServiceUrls.scheme = ServiceUrls.uat1Scheme;
                ServiceUrls.serverPort = ServiceUrls.uat1ServerPort;
                ServiceUrls.serverIp = ServiceUrls.uat1ServerIp;
                ServiceUrls.serverName = ServiceUrls.uat1ServerName;
                ServiceUrls.privacyPath = ServiceUrls.uat1PrivacyPath;
                ServiceUrls.mainPath = ServiceUrls.uat1MainPath;
                ServiceUrls.downloadUrl = ServiceUrls.uat1DownloadUrl;
                ServiceUrls.pageServer = ServiceUrls.uat1PageServer;
                ServiceUrls.listenerUrl = ServiceUrls.uat1ListenerUrl;
                ServiceUrls.ecKey = ServiceUrls.ecKeyTest;
                ServiceUrls.ecKeySixPwd = ServiceUrls.ecKeyTestSixPwd;
                break;
            case 2:
                ServiceUrls.scheme = ServiceUrls.uat2Scheme;
                ServiceUrls.serverPort = ServiceUrls.uat2ServerPort;
                ServiceUrls.serverIp = ServiceUrls.uat2ServerIp;
                ServiceUrls.serverName = ServiceUrls.uat2ServerName;
                ServiceUrls.privacyPath = ServiceUrls.uat2PrivacyPath;
                ServiceUrls.mainPath = ServiceUrls.uat2MainPath;
                ServiceUrls.downloadUrl = ServiceUrls.uat2DownloadUrl;
                ServiceUrls.pageServer = ServiceUrls.uat2PageServer;
                ServiceUrls.listenerUrl = ServiceUrls.uat2ListenerUrl;
                ServiceUrls.ecKey = ServiceUrls.ecKeyTest;
                ServiceUrls.ecKeySixPwd = ServiceUrls.ecKeyTestSixPwd;
                break;
            case 3:
                ServiceUrls.scheme = ServiceUrls.jkyqScheme;
                ServiceUrls.serverPort = ServiceUrls.jkyqServerPort;
                ServiceUrls.serverIp = ServiceUrls.jkyqServerIp;
                ServiceUrls.serverName = ServiceUrls.jkyqServerName;
                ServiceUrls.privacyPath = ServiceUrls.jkyqPrivacyPath;
                ServiceUrls.mainPath = ServiceUrls.jkyqMainPath;
                ServiceUrls.downloadUrl = ServiceUrls.jkyqDownloadUrl;
                ServiceUrls.pageServer = ServiceUrls.jkyqPageServer;
                ServiceUrls.listenerUrl = ServiceUrls.jkyqListenerUrl;
                ServiceUrls.ecKey = ServiceUrls.ecKeyProd;
                ServiceUrls.ecKeySixPwd = ServiceUrls.ecKeyProdSixPwd;
                break;
            default:
                break;
        }
    }

    /**
     * 给view提供防抖操作，在点击之后的一段时间庸内不可再被点击
     *
     * @param view       绑定view
     * @param runnable   执行方法
     */
    public static void setThrottledClickListener(View view, final Runnable runnable) {
        // throttleFirst passes the first click and ignores further clicks for the next 2 seconds,
        // and observeOn runs the runnable on the Android main thread.
        com.jakewharton.rxbinding.view.RxView.clicks(view).throttleFirst(2L, TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                runnable.run();
            }
        });
    }
    
    // If new su path add it at su_paths in hasSuBinary
    public static boolean isRooted() {
        return hasSuBinary() ||
                hasSuInPath();
    }

    public static boolean hasSuBinary() {
        String[] su_paths = new String[]{
                "/system/bin/",
                "/system/xbin/",
                "/system/sbin/",
                "/sbin/",
                "/vendor/bin/"
        };
        try {
            // A file counts only if it exists and can be executed. The first hit returns true, and
            // an exception such as a SecurityException ends the scan with false.
            for (int i = 0; i < su_paths.length; i++) {
                File file = new File(su_paths[i] + "su");
                if (file != null && file.exists() && file.canExecute()) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 获取屏幕宽高
     *
     * @return
     */
    public static int[] getScreenSize(Context context){
        int[] screenSize = new int[2];
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        //为获取屏幕宽、高
        screenSize[0] = windowManager.getDefaultDisplay().getWidth();
        screenSize[1] = windowManager.getDefaultDisplay().getHeight();
        return screenSize;
    }

    /**
     * 获取屏幕宽高
     * @param context
     * @return "宽*高"
     */
    public static String getScreenSizeString(Context context){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The result has the form width*height, for example "1080*1920".
        return windowManager.getDefaultDisplay().getWidth() + "*" + windowManager.getDefaultDisplay().getHeight();
    }

    public static boolean hasSuInPath() {
        // getPathDirs runs before the try, so an exception from it reaches the caller, such as a
        // NullPointerException when PATH is unset.
        List<String> pathDirs = getPathDirs();
        try {
            for (int i=0; i<pathDirs.size(); i++) {
                File file = new File(pathDirs.get(i), "su");
                // Each candidate path is printed to standard output before it is checked.
                System.out.println("f.getAbsolutePath():" + file.getAbsolutePath());
                if (file != null && file.exists() && file.canExecute())
                    return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static List<String> getPathDirs() {
        String pathVal = System.getenv("PATH");
        String[] pathDirs = pathVal.split(":");
        return Arrays.asList(pathDirs);
    }

    /**
     * 查询 APP 是否打开通知
     */
    public static boolean isPostNotificationAllowed(Context context){

        AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        final String opFieldName = "OP_POST_NOTIFICATION";
        Class appOpsManagerClass;

        try {
            // Reflection looks up checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION
            // field by name, and any lookup or invocation failure is printed and yields false.
            appOpsManagerClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsManagerClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opField = appOpsManagerClass.getDeclaredField(opFieldName);
            // The field is static, so get ignores the object passed to it.
            int opID = (Integer)opField.get(Integer.class);
            int value = (Integer)checkOpNoThrowMethod.invoke(appOpsManager, opID, uid, pkg);
            // Only MODE_ALLOWED counts as allowed, and every other mode returns false.
            return value == AppOpsManager.MODE_ALLOWED;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
