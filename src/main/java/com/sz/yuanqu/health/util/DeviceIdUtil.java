/*
 * Returns an identifier for the device and chooses its source by API level.
 */
package com.sz.yuanqu.health.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceIdUtil {

    /**
     * 需要context的上一层Activity来获取
     *
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Activity context) {
        // Android8.1及以上
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            // SSAID(Settings.Secure.ANDROID_ID)
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // 8.0及以下
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This branch also covers API 26 and needs the phone-state permission, because the lint
        // check for that permission is suppressed above.
        return telephonyManager.getDeviceId();
    }

}
