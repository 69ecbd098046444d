/*
 * Takes one snapshot of the device position each time it is started: it walks the enabled location
 * providers, saves the first non-null last-known fix as a latitude/longitude JSON string under
 * locationJson in the private locationInfo preferences, then stops itself without requesting live
 * updates.
 */
package com.sz.yuanqu.health.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.sz.yuanqu.health.util.LogUtil;

import org.json.JSONObject;

public class LocService extends Service {

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        LogUtil.log("LocService===", "onstart");
        super.onStart(intent, startId);
        // 保存最近一次定位，供SysJsImpl.getCurrentPosition读取
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // getProviders(true) lists only enabled providers, and the break keeps the first one
            // holding a cached fix.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    JSONObject json = new JSONObject();
                    json.put("latitude", location.getLatitude());
                    json.put("longitude", location.getLongitude());
                    getSharedPreferences("locationInfo", MODE_PRIVATE).edit()
                            .putString("locationJson", json.toString()).commit();
                    break;
                }
            }
        } catch (Exception e) {
            // 未授予定位权限
            e.printStackTrace();
        }
        // Reached after a save, when no provider has a fix, and after an exception, so the service
        // never stays running; a previously saved JSON stays as it was when nothing is found.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
