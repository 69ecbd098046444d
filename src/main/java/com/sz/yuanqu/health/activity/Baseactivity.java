/*
 * onCreate stores the instance in activity, creates the LoadingDialog and reads the package
 * version name into the static appVersion before the subclass hooks run, so those hooks can use
 * all three. shareSettingUtil is one static PrefsManager shared by every subclass.
 */
package com.sz.yuanqu.health.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.util.PrefsManager;
import com.sz.yuanqu.health.view.LoadingDialog;

/**
 * 界面基类：onCreate 中先 setContentView(getLayoutId())，再依次调用 initUI、initData、initAction
 */
public abstract class Baseactivity extends Activity {

    protected Activity activity;
    protected LoadingDialog dialog;
    public static PrefsManager shareSettingUtil = PrefsManager.getInstance();
    /** 当前 APP 版本名 */
    public static String appVersion;

    public abstract int getLayoutId();

    public abstract void initUI();

    public abstract void initData();

    public abstract void initAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        dialog = new LoadingDialog(this, R.style.dialog);
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, appVersion keeps its previous value (null on first
            // start), and startup continues.
            e.printStackTrace();
        }
        setContentView(getLayoutId());
        initUI();
        initData();
        initAction();
    }
}
