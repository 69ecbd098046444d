package com.sz.yuanqu.health.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sz.yuanqu.health.util.LogUtil;

public class LocService extends Service {

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        LogUtil.log("LocService===", "onstart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
