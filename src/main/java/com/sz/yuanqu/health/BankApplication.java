/*
 * Android application object that holds process-wide state: a static reference to itself, user and
 * session fields, and static flags read elsewhere in the app. In onCreate it records the
 * application context, publishes itself for getInstance, and then fills the active server settings
 * in ServiceUrls. In production a stored "environment" number picks a profile through
 * DeviceUtils.applyProfile; otherwise each active ServiceUrls field is copied from its jkyq
 * counterpart. Callers of getInstance or getAppContext get null until onCreate has run.
 */
package com.sz.yuanqu.health;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.util.DeviceUtils;
import com.sz.yuanqu.health.util.PrefsManager;
import com.sz.yuanqu.health.web.WebBridge;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BankApplication extends Application {

    /**
     * Assigned only in onCreate, so this stays null until the framework creates the application.
     */
    public static BankApplication instance;

    public WebBridge webBridge;
    private String userName = "";
    private Context appContext;
    private String deviceToken = "";
    private Map<String, String> cacheMap = null;

    public static IWXAPI wxApi;

    public static BankApplication getInstance() {
        return instance;
    }

    private List<Activity> activities = new ArrayList<Activity>();

    private boolean isPaused = false;

    public String pageTag;

    public BankApplication() {

    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    /**
     * Both flags start as true and are public, so callers can change them directly as well as
     * through the setters.
     */
    public boolean loginRequired = true;
    public boolean ready = true;

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public static boolean testMode = false;

    public static boolean offlineMode = false;

    /**
     * Returns null if called before onCreate has stored the context.
     */
    public Context getAppContext() {
        return this.appContext;
    }


    public void setDeviceToken(String token) {
        deviceToken = token;
    }

    public void setPaused(boolean paused) {
        this.isPaused = paused;
    }

    public String getUserName() {
        return this.userName;
    }

    public WebBridge getWebBridge() {
        return this.webBridge;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored before instance is published, so code that reaches the instance
        // after onCreate also finds a non-null context.
        appContext = getApplicationContext();
        instance = this;

        // In production the profile number comes from PrefsManager under "environment", with 0
        // used when nothing has been stored yet.
        if (ServiceUrls.isProduction) {

            // 读取环境

            int env = PrefsManager.getInstance().getInt(this, "environment", 0);

            // 应用
            DeviceUtils.applyProfile(env);

        } else {
            // Outside production, each field of the active set is overwritten from its jkyq
            // counterpart. Code that reads the active set then gets these values instead. Each
            // assignment is independent, so their order does not matter.
            ServiceUrls.scheme = ServiceUrls.jkyqScheme;
            ServiceUrls.serverPort = ServiceUrls.jkyqServerPort;
            ServiceUrls.serverIp = ServiceUrls.jkyqServerIp;
            ServiceUrls.serverName = ServiceUrls.jkyqServerName;
            ServiceUrls.privacyPath = ServiceUrls.jkyqPrivacyPath;
            ServiceUrls.mainPath = ServiceUrls.jkyqMainPath;
            ServiceUrls.downloadUrl = ServiceUrls.jkyqDownloadUrl;
            ServiceUrls.pageServer = ServiceUrls.jkyqPageServer;
            ServiceUrls.listenerUrl = ServiceUrls.jkyqListenerUrl;
            // Unlike the fields above, the two key fields come from the ecKeyProd pair, not from
            // jkyq fields.
            ServiceUrls.ecKey = ServiceUrls.ecKeyProd;
            ServiceUrls.ecKeySixPwd = ServiceUrls.ecKeyProdSixPwd;
        }

    }


    public static String appChannel = "";
    public static String appKey;

    public static boolean showGuide = true;

    private static boolean initialized = false;

    public static String imei = "000000000000001";


    public static String appVer;

    public static String firstRunKey = "isFristRun";
    public static boolean networkReady = false;
    public static String baseUrl;
    public static boolean useTls = true;

}
