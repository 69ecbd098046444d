/*
 * Downloads an update APK in the background and mirrors its progress in a status-bar notification.
 * onStartCommand reads the app name, URL and version from the intent, prepares the notification
 * and target folder, then runs downloadApk on a new thread. The download callbacks refresh the
 * notification directly for progress and pass success or failure to handler, which finishes the
 * notification, broadcasts completion and stops the service. Which notification builder is used
 * depends on the platform level, and onDestroy cancels any request still tagged with this service.
 */
package com.sz.yuanqu.health.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.util.StatisticsReporter;
import com.sz.yuanqu.health.util.StorageHelper;
import com.sz.yuanqu.health.util.ToastUtil;
import com.ynet.flame.okhttputils.OkHttpUtils;
import com.ynet.flame.okhttputils.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

public class UpdateApkService extends Service {
    private String appName;
    private String downloadUrl;
    /**
     * Forms the saved file name yqhealth + versionName + .apk, which is rebuilt later for the
     * install intent and for the statistics report.
     */
    public String versionName;
    private NotificationManager notificationManager;
    /**
     * onCreate creates only one of these two builders, chosen by platform level, and every later
     * use checks the same level before touching it.
     */
    private NotificationCompat.Builder compatBuilder;
    private android.app.Notification.Builder notificationBuilder;
    private StorageHelper storageHelper;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts at -1 so the first progress callback, even at 0%, always refreshes the notification.
     */
    private int lastProgress = -1;

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android 8 a notification needs a channel; the default channel is made silent,
        // without lights or vibration, so the many progress updates do not ring or buzz each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this);
            NotificationChannel notificationChannel = new NotificationChannel("default", "默认通知", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            compatBuilder = new NotificationCompat.Builder(this);
        }
        storageHelper = new StorageHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the request that downloadApk marked with .tag(this).
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts the service after killing it, since the
        // default super.onStartCommand result asks for a sticky restart; with no URL to fetch, it
        // reports failure and stops.
        if (intent == null) {
            updateNotification("下载失败", 0);
            stopSelf();
        } else {
            appName = intent.getStringExtra("appName");
            downloadUrl = intent.getStringExtra("downloadUrl");
            versionName = intent.getStringExtra("downloadVersion");
            initNotification();
            initFileDir();
            updateNotification("下载开始", 0);
            // The request is started from a worker thread; outcomes return to the main thread
            // through handler, which is bound to the looper of the thread that created the
            // service.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadApk();
                }
            }).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Message 0 means failure and 1 means success, and both end with stopSelf; on success the
     * action_progress_update_success broadcast announces completion and the saved file path goes
     * to StatisticsReporter under the key mess.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    updateNotification("下载失败", 0);
                    stopSelf();//停掉服务自身
                    break;
                case 1:
                    updateNotification("下载完成", 100);
                    //发送下载完成广播
                    Intent intent = new Intent();
                    intent.setAction("action_progress_update_success");
                    sendBroadcast(intent);
                    stopSelf();//停掉服务自身
                    HashMap<String, Object> infoMaps = new HashMap<String, Object>();
                    infoMaps.put("mess", storageHelper.getStoragePath() + "/androidApkUpdate/yqhealth" + versionName + ".apk");
                    StatisticsReporter.report(infoMaps);
                    break;
            }
        }
    };

    private void initNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setTicker("开始更新下载");
            notificationBuilder.setContentTitle(appName);
            notificationBuilder.setSmallIcon(R.drawable.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setChannelId("default");
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            compatBuilder.setTicker("开始更新下载");
            compatBuilder.setContentTitle(appName);
            compatBuilder.setSmallIcon(R.drawable.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            compatBuilder.setWhen(System.currentTimeMillis());
            compatBuilder.setAutoCancel(true);
            compatBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Shows a determinate bar only for 1 to 99 percent, while 0 and 100 clear it so the start,
     * failure and done states show text only; at 100 or more, tapping opens the installer. Every
     * state reuses notification id 0, so each call replaces the last one. Example:
     * updateNotification("正在下载", 45) sets the bar to 45 of 100 and the content info to 45%.
     */
    private void updateNotification(String message, int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationBuilder == null) {
                return;
            }
            if (progress > 0 && progress < 100) {
                notificationBuilder.setProgress(100, progress, false);
            } else {
                notificationBuilder.setProgress(0, 0, false);
            }
            if (progress >= 100) {
                notificationBuilder.setContentIntent(createContentIntent());
            }
            notificationBuilder.setContentInfo(progress + "%");
            notificationBuilder.setContentText(message);
            notificationManager.notify(0, notificationBuilder.build());
        } else {
            if (compatBuilder == null) {
                return;
            }
            if (progress > 0 && progress < 100) {
                compatBuilder.setProgress(100, progress, false);
            } else {
                compatBuilder.setProgress(0, 0, false);
            }
            if (progress >= 100) {
                compatBuilder.setContentIntent(createContentIntent());
            }
            compatBuilder.setContentInfo(progress + "%");
            compatBuilder.setContentText(message);
            notificationManager.notify(0, compatBuilder.build());
        }
    }

    /**
     * Uses the same path that the success handler reports: storage path, the androidApkUpdate
     * folder and the versioned file name.
     */
    private PendingIntent createContentIntent() {
        //跳转安装界面
        Intent intent = createInstallIntent(new File(storageHelper.getStoragePath() + "/androidApkUpdate/yqhealth" + versionName + ".apk"));
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * 下载apk
     */
    private void downloadApk() {
        // Accept-Encoding identity asks the server for the file without content compression; the
        // tag lets onDestroy cancel this call. The file is saved under the androidApkUpdate folder
        // as yqhealth plus the version, for example yqhealth3.2.apk for version 3.2.
        OkHttpUtils
                .get()
                .addHeader("Accept-Encoding", "identity")
                .tag(this)
                .url(downloadUrl)
                .build()
                .execute(new FileCallBack(storageHelper.getStoragePath() + "androidApkUpdate", "yqhealth" + versionName + ".apk") {
                    public void onDownloadComplete(File file, int id) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void inProgress(float progress, final long total, int id) {
                        super.inProgress(progress, total, id);
                        // Progress arrives as a fraction and is truncated to a whole percent, so
                        // 0.456 becomes 45; the notification is redrawn only when that percent
                        // changes, at most once per distinct value.
                        int nowProgress = (int) (progress * 100);
                        if (nowProgress != lastProgress) {
                            lastProgress = nowProgress;
                            updateNotification("正在下载", nowProgress);
                        }
                    }

                    // Failure is handed to the main thread as message 0 rather than handled here.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The response is the saved file, so success goes through
                        // onDownloadComplete.
                        onDownloadComplete((File) response, id);
                    }
                });
    }

    /**
     * 检查初始化文件夹
     */
    private void initFileDir() {
        // Creates the folder only when external storage is mounted; otherwise a toast is shown and
        // onStartCommand still starts the download.
        if (StorageHelper.isSdCardMounted()) {
            if (!storageHelper.exists("androidApkUpdate")) {
                storageHelper.createDir("androidApkUpdate");
            } else {
                Log.i("TAG123", "initFileDir: 目录已经存在");
            }
        } else {
            ToastUtil.getInstance().show("sd卡不存在！");
        }
    }

    private Intent createInstallIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            data = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        return intent;
    }

}
