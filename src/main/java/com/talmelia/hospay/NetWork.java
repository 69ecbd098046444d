/*
 * Reports the kind of the active network as a string, or NONE when no network is connected. It
 * keeps the context it is given and looks up the connectivity service on every call.
 */
package com.talmelia.hospay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWork {

    private Context context;

    public NetWork(Context context) {
        this.context = context;
    }

    /** 当前连接类型，如 "WIFI"、"MOBILE"；未连接为 "NONE" */
    public String getConnectState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no network, so the caller gets
        // NONE instead of an exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getTypeName() != null) {
            return info.getTypeName();
        }
        // 没有类型名时按类型编号回答
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                // Any other type comes back as its number in text form, so callers can receive
                // values besides WIFI, MOBILE and NONE.
                return String.valueOf(info.getType());
        }
    }
}
