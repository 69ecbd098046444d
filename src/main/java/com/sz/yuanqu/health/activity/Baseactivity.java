package com.sz.yuanqu.health.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.util.PrefsManager;
import com.sz.yuanqu.health.view.LoadingDialog;

/**
 * 界面基类：onCreate 中先 setContentView(getMianLayout())，再依次调用 intUI、intData、intAction
 */
public abstract class Baseactivity extends Activity {

    protected Activity activity;
    protected LoadingDialog dialog;
    public static PrefsManager shareSettingUtil = PrefsManager.getInstance();
    /** 当前 APP 版本名 */
    public static String appVersion;

    public abstract int getMianLayout();

    public abstract void intUI();

    public abstract void intData();

    public abstract void intAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        dialog = new LoadingDialog(this, R.style.dialog);
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setContentView(getMianLayout());
        intUI();
        intData();
        intAction();
    }
}
