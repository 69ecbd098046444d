/*
 * Shows the app-update dialogs and the dialogs that web pages request as JSON, and downloads and
 * installs a new APK. A forced update (type 1) shows a progress dialog and prepares the download
 * folder, then downloads in this activity with OkHttpUtils and installs only after a signature
 * check. An optional update (type 0) hands the download to UpdateApkService. The JSON confirm
 * dialog reports choices back to the page through WebBridge. The update, newest-version, confirm
 * and alert dialogs are kept in fields so their dismiss methods can close them and a new one can
 * replace the old.
 */
package com.sz.yuanqu.health.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sz.yuanqu.health.BankApplication;
import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.activity.ProgressReceiver;
import com.sz.yuanqu.health.bean.VersionCode;
import com.sz.yuanqu.health.config.AppSettings;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.service.UpdateApkService;
import com.sz.yuanqu.health.util.PrefsManager;
import com.sz.yuanqu.health.util.StatisticsReporter;
import com.sz.yuanqu.health.util.StorageHelper;
import com.sz.yuanqu.health.view.NumberProgressView;
import com.sz.yuanqu.health.web.WebBridge;
import com.ynet.flame.okhttputils.OkHttpUtils;
import com.ynet.flame.okhttputils.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateHelper {
    Activity activity;
    BankApplication application;
    Handler handler;
    private WebBridge jsBridge;
    private VersionCode versionInfo;
    protected PrefsManager configHelper = null;
    private Dialog forceUpdateDialog = null;
    private Dialog newestDialog;
    private ProgressReceiver progressReceiver = null;
    private Dialog spareDialog = null;
    private Dialog confirmDialog;

    private Dialog alertDialog;
    /**
     * apkDirName names the download folder for createApkDirectory() and downloadApk();
     * startUpdate() spells out the same folder name itself.
     */
    private String apkDirName = "androidApkUpdate";
    private String apkFilePrefix = "yqhealth";
    /**
     * -1 is below any real percentage, so the first progress callback, even at 0, always updates
     * the view.
     */
    private int lastProgress = -1;
    private StorageHelper storageHelper;
    private String userName;

    private NumberProgressView progressView;

    /**
     * Used for the update flows: it sets versionInfo, the prefs helper and the application, which
     * buildUpdateDialog() and startUpdateService() read.
     */
    public AppUpdateHelper(Activity activity, Handler handler, VersionCode versionInfo) {
        this.activity = activity;
        this.handler = handler;
        this.versionInfo = versionInfo;
        configHelper = PrefsManager.getInstance();
        application = (BankApplication) activity.getApplication();
    }

    /**
     * Used for the page-driven dialogs: only jsBridge is set here, and the confirm dialog's
     * callbacks use it; versionInfo and application stay null.
     */
    public AppUpdateHelper(Activity activity, WebBridge jsBridge) {
        this.activity = activity;
        this.jsBridge = jsBridge;
    }

    /**
     * updateType 1 is the forced update (progress dialog, download here) and 0 is the optional one
     * (background service); startUpdate() makes the same split.
     */
    private HintDialogBuilder buildUpdateDialog(final int updateType) {
        HintDialogBuilder dialogBuilder = new HintDialogBuilder(activity);
        dialogBuilder.setTitle(R.string.find_new_apk)
                .setMessage(AppSettings.newVersionMessage)
                .setRightButton(R.string.force_update_button, new View.OnClickListener() {
                    public void onClick(View v) {
                        if (ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // 检查权限
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                                return;
                            }
                            // The progress dialog must come before startUpdate() because it also
                            // creates storageHelper, which the forced download path needs for its
                            // paths.
                            dismissUpdateDialog();
                            if (updateType == 1) {
                                showProgressDialog();
                            }
                        } else {
                            dismissUpdateDialog();
                            if (updateType == 1) {
                                showProgressDialog();
                            }
                        }
                        String serVersion = versionInfo.getSerVersion();
                        startUpdate(serVersion, updateType);
                    }
                });
        return dialogBuilder;
    }

    /**
     * An empty button text gives no button from here; the listener dismisses only when the text is
     * the fixed confirm word.
     */
    private HintDialogBuilder buildNoticeDialog(String title, String msg, final String textButton) {
        Log.e("TAG", "title---:" + textButton);
        HintDialogBuilder dialogBuilder = new HintDialogBuilder(activity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        if (!textButton.equals("")) {
            dialogBuilder.setRightButton(textButton, new View.OnClickListener() {
                public void onClick(View v) {
                    if (textButton.equals("确定")) {
                        dismissAlertDialog();
                    }
                }
            });
        }
        return dialogBuilder;
    }

    private HintDialogBuilder buildNewestVersionDialog() {
        HintDialogBuilder dialogBuilder = new HintDialogBuilder(activity);
        dialogBuilder.setTitle(R.string.main_hint)
                .setMessage(R.string.newest_version)
                .setRightButton(R.string.main_ok, new View.OnClickListener() {
                    public void onClick(View v) {
                        dismissNewestDialog();
                    }
                });
        return dialogBuilder;
    }

    private HintDialogBuilder buildJsConfirmDialog(String title, String msg, String twoBtn, final String leftText, final String rightText,
                                                   final String action, final String phone, String cancelFunc, final String callback) {
        HintDialogBuilder dialogBuilder = new HintDialogBuilder(activity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        Log.e("BuilderUtil", "00---------action:" + action);
        Log.e("BuilderUtil", "00---------callback:" + callback);
        // Buttons are added only when twoBtn is YES, and leftText labels the right button while
        // rightText labels the left one. With action YES the first button dials phone. With action
        // NO the two buttons call the page callback with true and false, if a callback name was
        // given. Either tap closes the dialog.
        if (twoBtn.equals("YES") && !leftText.equals("")) {
            dialogBuilder.setRightButton(leftText, new View.OnClickListener() {
                public void onClick(View v) {
                    if (action.equals("YES")) {
                        Intent intent = new Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:" + phone));
                        activity.startActivity(intent);

                    } else if (action.equals("NO")) {
                        if (!callback.isEmpty()) {
                            jsBridge.sendLoadUrl("javascript:"
                                    + callback + "(true)");
                        }
                    }
                    dismissConfirmDialog();
                }
            });
        }

        if (twoBtn.equals("YES") && !rightText.equals("")) {
            dialogBuilder.setLeftButton(rightText, new View.OnClickListener() {
                public void onClick(View v) {
                    if (action.equals("NO")) {
                        if (!callback.isEmpty()) {
                            jsBridge.sendLoadUrl("javascript:"
                                    + callback + "(false)");
                        }
                    }
                    dismissConfirmDialog();
                }
            });
        }

        return dialogBuilder;
    }

    /**
     * Adds a later button that only closes the dialog, and closes any earlier update dialog first
     * so the field holds just the new one.
     */
    public void showOptionalUpdateDialog() {
        HintDialogBuilder dialogBuilder = buildUpdateDialog(0);
        dialogBuilder.setLeftButton(R.string.force_update_later, new View.OnClickListener() {
            public void onClick(View v) {
                dismissUpdateDialog();
            }
        });
        dismissUpdateDialog();
        forceUpdateDialog = dialogBuilder.showHintDialog();
    }

    /**
     * Bad JSON is logged and ignored, and missing keys fall back to the defaults below. For
     * example, {"tow_btn":"YES","left_text":"Call","callphone":"YES","phoneNo":"123"} gives one
     * button, placed on the right, that dials tel:123.
     */
    public void showConfirmDialog(String msgJson) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msgJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String title = jsonObject.optString("title", "系统提示");
        String msg = jsonObject.optString("msg", "");
        String left_text = jsonObject.optString("left_text", "");
        String right_text = jsonObject.optString("right_text", "");
        String act = jsonObject.optString("callphone", "");
        String phone = jsonObject.optString("phoneNo", "");
        String cancel_func = jsonObject.optString("cancel_func", "");
        String two_btn = jsonObject.optString("tow_btn", "");
        String callback = jsonObject.optString("callback", "");
        HintDialogBuilder dialogBuilder = buildJsConfirmDialog(title, msg, two_btn, left_text, right_text, act, phone, cancel_func, callback);
        confirmDialog = dialogBuilder.showHintDialog();
    }

    /**
     * As in showConfirmDialog(), bad JSON is ignored; bnt_txt sets the single button's text, or
     * leaves no button if it is empty.
     */
    public void showAlertDialog(String msgJson) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msgJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String title = jsonObject.optString("title", "系统提示");
        String msg = jsonObject.optString("msg", "");
        String bnt_txt = jsonObject.optString("bnt_txt", "");
        HintDialogBuilder dialogBuilder = buildNoticeDialog(title, msg, bnt_txt);
        alertDialog = dialogBuilder.showHintDialog();
    }

    public void showUpdateDialog() {
        HintDialogBuilder dialogBuilder = buildUpdateDialog(1);
        forceUpdateDialog = dialogBuilder.showHintDialog();
    }

    /**
     * progressView is read from the builder after the builder shows the dialog; downloadApk()
     * feeds it percentages.
     */
    private void showProgressDialog() {
        HintDialogBuilder dialogBuilder = new HintDialogBuilder(activity);
        dialogBuilder.showProgressDialog();
        progressView = dialogBuilder.progressView;
        createApkDirectory(activity);
    }

    /**
     * Sets storageHelper, which downloadApk() needs; with no mounted card it only shows a toast
     * and the folder is not made.
     */
    private void createApkDirectory(Activity activity) {
        storageHelper = new StorageHelper();
        if (StorageHelper.isSdCardMounted()) {
            if (!storageHelper.exists(apkDirName)) {
                storageHelper.createDir(apkDirName);
            }
        } else {
            Toast.makeText(activity, "sd卡不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes any earlier newest-version dialog so only one is kept.
     */
    public void showNewestVersion() {
        HintDialogBuilder dialogBuilder = buildNewestVersionDialog();
        dismissNewestDialog();
        newestDialog = dialogBuilder.showHintDialog();
    }

    private void startUpdate(String downloadVersion, int updateType) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            String SDPATH = Environment.getExternalStorageDirectory().toString() + "/androidApkUpdate";
            File file = new File(SDPATH);
            // A missing folder is created and nothing is deleted. Otherwise only a file named
            // exactly yqhealth.apk is removed, and versioned names such as yqhealth3.2.0.apk,
            // which downloadApk() writes, stay.
            if (file.exists() == false) {
                file.mkdirs();

            } else {
                File[] apks = file.listFiles();
                if (apks.length > 0) {
                    for (int i = 0; i < apks.length; i++) {
                        File apk = apks[i];
                        // 文件存在则删除
                        if (apk.getName().equals("yqhealth.apk")) {
                            boolean suc = apk.delete();
                            String dRet = suc ? "删除文件" + "yqhealth.apk" : "删除失败";
                            Log.e("delete", dRet);
                        } else {
                            Log.i("fail",
                                    "getApkPathFromSD: "
                                            + apk.getName());
                        }
                    }
                }
            }
            // 0: 交给后台服务下载，否则在当前页面下载并显示进度
            if (updateType == 0) {
                startUpdateService(downloadVersion);
            } else {
                String url = ServiceUrls.downloadUrl + "/" + ServiceUrls.shareLink;
                downloadApk(activity, url, downloadVersion);
            }
        } else {
            Toast.makeText(activity, "SD卡不存在", Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadApk(final Activity activity, String url, final String downloadVersion) {
        // The file is saved as prefix plus version plus .apk, so version 3.2.0 gives
        // yqhealth3.2.0.apk.
        OkHttpUtils.get().tag(this).url(url).build().execute(new FileCallBack(storageHelper.getStoragePath() + apkDirName, apkFilePrefix + downloadVersion + ".apk") {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // progress runs from 0 to 1, so 0.427 becomes 42; later callbacks still at 42 skip
                // the view update.
                int currentProgress = (int) (progress * 100);
                if (currentProgress != lastProgress) {
                    lastProgress = currentProgress;
                    progressView.setProgress(currentProgress);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(activity, "网络出错，下载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response, int id) {
                installApk((File) response, id);
            }

            public void installApk(File response, int id) {

                // The path is rebuilt from the same parts instead of using response, and it is
                // sent to StatisticsReporter under the key mess before the check.
                String name = apkFilePrefix + downloadVersion + ".apk";
                String apkPath = storageHelper.getStoragePath() + "/" + apkDirName + "/" + name;
                HashMap<String, String> map = new HashMap<>();
                map.put("mess", apkPath);
                StatisticsReporter.report(map);
                File file = new File(apkPath);
                // Installation stops unless the APK carries this app's package name and
                // signatures.
                if (!hasSameSignature(activity, file)) {
                    Toast.makeText(activity, "安装包校验失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri apkUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    apkUri = Uri.fromFile(file);
                }
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Returns false if the archive can't be parsed, has no signatures or has another package name,
     * or if this app isn't found. Otherwise Arrays.equals compares both signature arrays element
     * by element, in order.
     */
    private boolean hasSameSignature(Activity activity, File apk) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The service gets the app name, the URL and the version as extras; the URL is the same one
     * downloadApk() uses.
     */
    private void startUpdateService(String downloadVersion) {
        Intent updateIntent = new Intent(activity, UpdateApkService.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        userName = application.getUserName();
        final String downloadUrl = ServiceUrls.downloadUrl + "/" + ServiceUrls.shareLink;
        updateIntent.putExtra("appName", activity.getString(R.string.app_name));
        updateIntent.putExtra("downloadUrl", downloadUrl);
        updateIntent.putExtra("downloadVersion", downloadVersion);
        activity.startService(updateIntent);
    }

    /**
     * Nulling the field makes a repeat call do nothing; the other dismiss methods follow the same
     * pattern.
     */
    public void dismissUpdateDialog() {
        if (forceUpdateDialog != null) {
            forceUpdateDialog.dismiss();
            forceUpdateDialog = null;
        }
    }

    public void dismissNewestDialog() {
        if (newestDialog != null) {
            newestDialog.dismiss();
            newestDialog = null;
        }
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    public void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
