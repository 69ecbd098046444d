/*
 * Drives the app-update paths against a StandInServer. MainActivity.updateVersion fetches the
 * version info and shows the update dialog. The optional path sends UpdateApkService, which writes
 * the APK to external storage, broadcasts success and posts a notification that opens the
 * installer. The forced path (updateType "2") downloads inside the dialog and refuses a package
 * that fails its check. UpdateService broadcasts progress, starts the installer and finishes
 * MainActivity. A missing file ends in a 下载失败 notification. Services are started by hand, and
 * await polls until the asynchronous work shows up.
 */
package com.sz.yuanqu.health.service;

import static com.talmelia.hospay.HospitalPayFlowTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
    /**
     * MIME type that each install intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointAppHere();
        // External storage is reported as mounted so the services can write under
        // getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider caches its roots statically, and each test has its own storage folder
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Storage permissions are granted so that writing the APK is not refused.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * True when any broadcast recorded so far had this action.
     */
    private boolean sent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /** The page asks for the version check; the update dialog's update button is pressed. */
    private void pressUpdate(int button) throws Exception {
        // The version info arrives asynchronously, so the test waits for the dialog; the optional
        // dialog updates on right and the forced one on left.
        main.updateVersion();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static void startService(Class<? extends Service> cls, Intent intent) {
        // create() then onStartCommand with flags 0 and start id 1, run on the test thread.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    @Test
    public void optionalUpdateDownloadsTheApkInTheServiceAndOffersItsInstall() throws Exception {
        pressUpdate(R.id.right);
        // Pressing update only records the service intent, so the test starts the service itself
        // with that same intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UpdateApkService.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/yqhealth.apk", intent.getStringExtra("downloadUrl"));
        startService(UpdateApkService.class, intent);
        await(() -> sent("action_progress_update_success"));

        // The file name is yqhealth plus the served version 2.0.0 plus .apk, in the
        // androidApkUpdate folder.
        File apk = new File(Environment.getExternalStorageDirectory(), "androidApkUpdate/yqhealth2.0.0.apk");
        // The same URL is fetched again so the saved file can be compared byte for byte with what
        // the server sends.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(intent.getStringExtra("downloadUrl"))
                .build()).execute().body().bytes();
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // the 下载完成 notification stays and opens the installer on the downloaded file
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification(0);
        assertEquals("下载完成", text(done));
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        // The install URI must come from the FileProvider whose authority is the package name plus
        // ".fileprovider".
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", apk), install.getData());
    }

    @Test
    public void forcedUpdateShowsProgressAndRefusesAnUnsignedPackage() throws Exception {
        server.updateType = "2";
        pressUpdate(R.id.left);
        final Object bar = ShadowDialog.getLatestDialog().findViewById(R.id.np_numberProgressBar);
        await(() -> "安装包校验失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The bar reached 100 before the check failed, and no installer activity was started.
        assertEquals(100, (int) ReflectionHelpers.getField(bar, "progress"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateServiceBroadcastsProgressAndStartsTheInstall() throws Exception {
        startService(UpdateService.class, new Intent(app, UpdateService.class)
                .putExtra("url", server.baseUrl() + "/files/yqhealth.apk"));
        // UpdateService finishes MainActivity once it starts the install, so that marks the end.
        await(main::isFinishing);
        List<Integer> progress = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("action_progress_update".equals(i.getAction())) progress.add(i.getIntExtra("progress", -1));
        }
        // Progress starts at 0, is above 0 by the middle, reaches 100, and the last broadcast
        // carries 10002, outside the range of the others.
        assertEquals(0, (int) progress.get(0));
        assertTrue(progress.toString(), progress.get(progress.size() / 2) > 0 && progress.contains(100));
        assertEquals(10002, (int) progress.get(progress.size() - 1));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        // This URI's authority is the bare package name, unlike the ".fileprovider" one in the
        // first test.
        assertEquals("com.sz.yuanqu.health", install.getData().getAuthority());
    }

    @Test
    public void missingApkEndsInADownloadFailedNotice() throws Exception {
        startService(UpdateApkService.class, new Intent(app, UpdateApkService.class)
                .putExtra("downloadUrl", server.baseUrl() + "/files/none.apk").putExtra("downloadVersion", "9"));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> "下载失败".equals(text(shadowOf(nm).getNotification(0))));
        assertTrue(!sent("action_progress_update_success"));
    }

    private static String text(Notification n) {
        // Null-safe: a null notification gives null, and a missing EXTRA_TEXT becomes the string
        // "null".
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
