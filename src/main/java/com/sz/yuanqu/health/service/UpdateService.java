/*
 * Downloads an APK from the url extra into updateapp/test.apk on external storage, shows progress
 * in a custom-layout notification, then launches the package installer. onStartCommand builds the
 * notification, creates an UpdateHandler on the main looper and starts the request. The download
 * callbacks post messages 10001 for error, 10002 for completion and 10003 for progress to that
 * handler. The handler updates or cancels notification 1234, relays each state as a progress
 * broadcast, and on completion installs the file and stops the service.
 */
package com.sz.yuanqu.health.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.activity.MainActivity;
import com.ynet.flame.okhttputils.OkHttpUtils;
import com.ynet.flame.okhttputils.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class UpdateService extends Service {

    private RemoteViews remoteViews;
    private NotificationManager notificationManager;
    private Notification notification;
    private UpdateHandler handler;
    private static final String TAG = "UpdateService";

    /**
     * Both arrays are indexed by the index extra and hold one entry each, so only index 0 is in
     * range.
     */
    private final String titles[] = {"健康苏州"};
    private final int layouts[] = {R.layout.update_zx};

    /**
     * Set in onDownloadComplete before message 10002 is posted, so the handler's installApk
     * receives the downloaded file.
     */
    private File apkFile = null;

    private boolean downloading = false;

    private int counter = 0;

    private int progress;
    private int layoutIndex;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts at -1 so the first progress callback, even at 0%, always posts an update.
     */
    private int lastProgress = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is no URL, so nothing is shown or downloaded.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }

        String url = intent.getStringExtra("url");

        // Defaults to 0, the only valid index; it also decides in sendProgressBroadcast whether
        // broadcasts are sent.
        int index = intent.getIntExtra("index", 0);
        showNotification(index);
        // The handler must exist before downloadApk runs, because every download callback posts to
        // it; its first 10003 message shows 0% at once.
        initHandler();
        downloadApk(url);
        Log.i("log url", "onStartCommand: " + intent.getStringExtra("url"));

        return super.onStartCommand(intent, flags, startId);
    }

    private void initHandler() {
        handler = new UpdateHandler(this.getMainLooper(), this);
        progress = 0;
        Message message = handler.obtainMessage(10003, Integer.valueOf(progress));
        handler.sendMessage(message);
    }

    /**
     * Fills the public fields of Notification with a RemoteViews layout rather than using a
     * builder; that same RemoteViews object is edited and re-posted under id 1234 for each
     * progress step.
     */
    private void showNotification(int index) {
        layoutIndex = index;
        notificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        // 声明开启的通知
        notification = new Notification();
        // 通知的填充内容
        notification.icon = android.R.drawable.stat_sys_download;
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // 通知栏滚动显示的信息
        notification.tickerText = titles[index];

        // 通知栏的显示样式
        remoteViews = new RemoteViews(getPackageName(), layouts[index]);
        notification.contentView = remoteViews;
        // 点击通知的操作
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        notification.contentIntent = contentIntent;
        notificationManager.notify(1234, notification);

    }

    /****
     * 处理下载进度、失败与完成的消息
     */
    class UpdateHandler extends Handler {
        private Context context;

        public UpdateHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        /**
         * Runs on the main looper, so the notification and its RemoteViews are changed on one
         * thread whichever thread the download reports from.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == msg){
                return;
            }

            // 10001 and 10002 pass their own codes to sendProgressBroadcast, so a receiver sees 0
            // to 100 for progress and 10001 or 10002 for error or completion.
            switch (msg.what) {
                case 10001:
                    notificationManager.cancel(1234);
                    sendProgressBroadcast(10001);
                    break;
                case 10002:
                    progress = (Integer) msg.obj;
                    notificationManager.cancel(1234);
                    sendProgressBroadcast(10002);
                    installApk(apkFile, context);
                    stopSelf();
                    break;
                case 10003:
                    // For obj 45 the text reads 已下载45% and the bar is set to 45 of 100, then the
                    // notification is posted again so the change appears.
                    progress = (Integer) msg.obj;
                    remoteViews.setTextViewText(R.id.tvProcess, "已下载"
                            + progress + "%");
                    remoteViews.setProgressBar(R.id.pbDownload, 100,
                            progress, false);
                    notification.contentView = remoteViews;
                    notificationManager.notify(1234, notification);
                    sendProgressBroadcast(progress);

                    break;
                default:
                    break;
            }
        }
    }

    private void installApk(File apk, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = FileProvider.getUriForFile(context, "com.sz.yuanqu.health", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        MainActivity.main.finish();
    }

    //下载更新apk文件
    private void downloadApk(String url) {
        OkHttpUtils
                .get()
                .tag(this)
                .url(url)
                .build()
                .execute(new FileCallBack(getSdPath() + "/updateapp", "test.apk") {
                    public void onDownloadComplete(File file, int id) {
                        apkFile = file;
                        Message message = handler.obtainMessage();
                        message.what = 10002;
                        message.obj = 100;
                        handler.sendMessage(message);
                        stopSelf();
                        File apkfile = new File(getSdPath() + "/updateapp", "test.apk");
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(Uri.parse("file://"
                                        + apkfile.getAbsolutePath()),
                                "application/vnd.android.package-archive");
                        startActivity(installIntent);
                        if (notificationManager != null) {
                            notificationManager.cancelAll();
                        }
                    }

                    @Override
                    public void inProgress(float progress, final long total, int id) {
                        super.inProgress(progress, total, id);
                        // The fraction is truncated to a whole percent, so 0.457 becomes 45; only
                        // a changed percent posts 10003, which limits messages to one per step.
                        int nowProgress = (int) (progress * 100);
                        if (nowProgress != lastProgress) {
                            lastProgress = nowProgress;
                            Message message = handler.obtainMessage();
                            message.what = 10003;
                            message.obj = lastProgress;
                            handler.sendMessage(message);
                        }
                    }

                    // Posts 10001 with 0 and stops the service; the handler then removes the
                    // notification and broadcasts 10001.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Message message = handler.obtainMessage();
                        message.what = 10001;
                        message.obj = 0;
                        handler.sendMessage(message);
                        stopSelf();
                    }

                    // The response is the saved file, so it takes the same completion path.
                    @Override
                    public void onResponse(Object response, int id) {
                        onDownloadComplete((File) response, id);
                    }
                });

    }

    /**
     * 获取SD卡路径
     */
    private String getSdPath() {
        // Returns an empty string when storage is not mounted, so the download folder becomes
        // /updateapp at the filesystem root and the toast is the only sign of it.
        String sdDir = "";
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
        }
        Log.i(TAG, "getSDPath: " + sdDir);
        return sdDir;
    }

    private void sendProgressBroadcast(int progress) {
        // Only layout 0 sends the action_progress_update broadcast; its progress extra holds
        // either a percent or the code 10001 or 10002.
        if (layoutIndex == 0) {
            Intent intent = new Intent();
            intent.setAction("action_progress_update");
            intent.putExtra("progress", progress);
            sendBroadcast(intent);
        }
    }

}
