/*
 * Decides where a launch goes. onCreate reads the first-run flag and saved version name from
 * PrefsManager, plus the installed versionName, then runs the root, top-activity and
 * device-integrity checks; each failing check shows its own exit dialog. It registers a local
 * receiver for action.TRANSFLOWNO and, for a VIEW intent, rebroadcasts the link's transFlowNo.
 * Only when no check failed does it start the guide pager or MainActivity and finish. onDestroy
 * unregisters the receiver, which onCreate registers on every path.
 */
package com.sz.yuanqu.health.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sz.yuanqu.health.config.YnetSettings;
import com.sz.yuanqu.health.jpush.MyReceiver;
import com.sz.yuanqu.health.util.DeviceUtils;
import com.sz.yuanqu.health.util.PrefsManager;
import com.sz.yuanqu.health.util.SecurityChecker;

/**
 * Launch router: runs the device checks, forwards a transFlowNo from a VIEW link within the app,
 * then, when every check passes, opens either the guide pages or MainActivity and finishes itself.
 */
public class FirstActivity extends Activity {

    /**
     * currentVersionName is the installed versionName, and savedVersionName is the one stored at
     * the last passing launch; whether they are equal picks the route in onCreate.
     */
    String currentVersionName, savedVersionName;
    boolean isFirstLaunch;

    /**
     * Looks up this package's own PackageInfo and returns null on NameNotFoundException; a null
     * current version never equals the saved string, so such a launch takes the version-changed
     * branch.
     */
    protected String getVersionName() {
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * These fields are static, so their values outlive this activity within the process.
     * transFlowNo is not written here. linkTransFlowNo is set only for a VIEW intent with data, so
     * a VIEW intent without data rebroadcasts the value left by an earlier launch.
     */
    public static String transFlowNo = "", linkTransFlowNo;
    public static boolean isInitialized;
    private MyReceiver receiver;
    private Context context;

    PrefsManager prefsUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = FirstActivity.this;
        prefsUtil = PrefsManager.getInstance();
        // A missing first-run key reads as false and a missing version as an empty string, so a
        // fresh install normally takes the version-changed branch.
        isFirstLaunch = prefsUtil.getBoolean(this, YnetSettings.isFirstRunKey, false);
        savedVersionName = prefsUtil.getString(this, YnetSettings.versionKey, "");
        currentVersionName = getVersionName();
        // The button on each of these dialogs ends the whole process with System.exit, and a
        // failed check keeps the user on this screen.
        boolean compromised = false;
        // The checks are independent, so several can fail together and stack their dialogs;
        // compromised only records that at least one did.
        if (DeviceUtils.isRooted()) {
            compromised = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("该手机已经root过，将限制您的所有功能使用")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).show();
        }
        if (!SecurityChecker.isActivityOnTop(FirstActivity.this, getLocalClassName())) {
            compromised = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("检测到其他软件恶意劫持界面，将限制您的所有功能使用")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).show();
        }

        // These three checks short-circuit, so once one reports a problem the later ones are not
        // called.
        if (SecurityChecker.isDeviceCompromised(FirstActivity.this) || SecurityChecker.isSystemCompromised() || SecurityChecker.isEnvironmentCompromised()) {
            compromised = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("检查到您的设备违规，将限制您的所有功能使用")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).show();
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        // 创意IntentFilter对象
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.TRANSFLOWNO");
        // 创建广播接收器对象
        receiver = new MyReceiver();
        // 注册接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // getQueryParameter returns null when the link has no transFlowNo, and then nothing is
        // broadcast; for example, data whose query is transFlowNo=A1 sends an extra transFlowNo of
        // A1.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri myUrl = intent.getData();
            if (myUrl != null) {
                linkTransFlowNo = myUrl.getQueryParameter("transFlowNo");
            }
            if (linkTransFlowNo != null) {
                Intent broadcast = new Intent("action.TRANSFLOWNO");
                // 在Intent对象当中添加一个键值对
                broadcast.putExtra("transFlowNo", linkTransFlowNo);
                // 广播该Action
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
                Log.d("transFlowNo", linkTransFlowNo);
            }
        }
        // The early return comes after registration and forwarding, so a blocked launch still
        // hands on the link number, and finish is skipped so the dialogs stay over this screen.
        if (compromised) {
            return;
        }
        isInitialized = false;
        // With the same version, the guide opens when the first-run flag is true or readPrivacy is
        // not "1"; otherwise MainActivity opens. With a different version the guide always opens.
        // For example, saved 1.2 and installed 1.3 goes to the guide and saves 1.3, so the next
        // launch with readPrivacy "1" goes to MainActivity.
        if (savedVersionName.equals(currentVersionName)) {
            if (isFirstLaunch || !prefsUtil.getString(this, "readPrivacy", "0").equals("1")) {
                // Because the flag is cleared and the version saved here, later launches with the
                // same version reach the guide only while readPrivacy is not "1".
                prefsUtil.putBoolean(this, YnetSettings.isFirstRunKey, false);
                prefsUtil.putString(this, YnetSettings.versionKey, currentVersionName);
                Intent guideIntent = new Intent(FirstActivity.this, AndyViewPagerActivity.class);
                overridePendingTransition(0, 0);
                startActivity(guideIntent);
            } else {
                Intent mainIntent = new Intent(FirstActivity.this, MainActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
            }

        } else {
            prefsUtil.putBoolean(this, YnetSettings.isFirstRunKey, false);
            prefsUtil.putString(this, YnetSettings.versionKey, currentVersionName);
            Intent guideIntent = new Intent(FirstActivity.this, AndyViewPagerActivity.class);
            startActivity(guideIntent);
            overridePendingTransition(0, 0);
        }
        // Past the checks this screen always finishes, so back never returns to it.
        finish();
    }

    /**
     * Unregisters the receiver that onCreate registers before either of its exits.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消注册当前的BroadcastReceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }

}
