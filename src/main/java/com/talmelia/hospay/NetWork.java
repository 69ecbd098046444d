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
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }
}
