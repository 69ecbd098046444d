/*
 * Drives BankWebViewClient through the WebView that MainActivity builds and exposes as its static
 * mainWebView, taking the client from that view's shadow. The tests cover how
 * shouldOverrideUrlLoading sorts URLs: app schemes start other apps or show a toast, apk links go
 * to UpdateApkService, document links are checked over the network before loading, and other links
 * load in the page. They also cover the download listener, which saves files under their URL name
 * and opens them, and onReceivedError. Network checks and downloads finish off the main thread, so
 * those tests poll with await.
 */
package com.sz.yuanqu.health.webview;

import static com.talmelia.hospay.HospitalPayFlowTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.sz.yuanqu.health.BankApplication;
import com.sz.yuanqu.health.activity.MainActivity;
import com.sz.yuanqu.health.service.UpdateApkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import standin.StandInServer;

/** BankWebViewClient's URL rules on the page's WebView. */
@RunWith(RobolectricTestRunner.class)
public class BankWebViewClientTest {

    private Application app;
    private MainActivity main;
    private WebView view;
    private BankWebViewClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // mainWebView is set by MainActivity during setup, so it must be read after the activity
        // is built.
        view = MainActivity.mainWebView;
        client = (BankWebViewClient) shadowOf(view).getWebViewClient();
    }

    private ShadowWebView web() {
        return shadowOf(view);
    }

    @Test
    public void appLinksOpenTheAppAndReturnToTheSavedBankPageOrSayTheAppIsMissing() {
        // An app scheme with nothing to handle it is still consumed, and the user sees a toast.
        // The toast is posted, so the looper is idled before reading it.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用程序未安装", ShadowToast.getTextOfLatestToast());
        // This bank scheme is also unhandled but gets a different, shorter toast text, so the two
        // schemes take separate paths.
        client.shouldOverrideUrlLoading(view, "myapp://suzhoumbank?pay=1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());

        String link = "myapp://suzhoumbank?pay=2";
        ResolveInfo bank = new ResolveInfo();
        bank.activityInfo = new ActivityInfo();
        bank.activityInfo.packageName = "com.example.bank";
        bank.activityInfo.name = "com.example.bank.PayActivity";
        // Registering an activity for this exact VIEW intent makes the link resolvable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), bank);
        ((SysJsImpl) web().getJavascriptInterface("SysClientJs")).saveBankUrl("http://127.0.0.1:9/bank.html");
        // When the bank app is launched, the view reloads the bank page URL saved through the
        // page's SysClientJs interface. The launch also switches the app into offline mode.
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        assertEquals("http://127.0.0.1:9/bank.html", web().getLastLoadedUrl());
        assertEquals(link, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(BankApplication.offlineMode);
    }

    @Test
    public void apkLinksGoToTheDownloadServiceAndOtherLinksLoadInThePage() {
        // A link ending in .apk is not loaded. Instead it starts UpdateApkService with the URL in
        // its downloadUrl extra.
        client.shouldOverrideUrlLoading(view, "http://127.0.0.1:9/files/yqhealth.apk");
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateApkService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/files/yqhealth.apk", download.getStringExtra("downloadUrl"));
        // An ordinary page link is loaded into the same view and reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:9/h5/list.html"));
        assertEquals("http://127.0.0.1:9/h5/list.html", web().getLastLoadedUrl());
    }

    @Test
    public void documentsAreCheckedFirstAndLoadedOnlyWhenTheyExist() throws Exception {
        // The local server is stopped in finally so a failed await does not leave it running.
        StandInServer server = StandInServer.start();
        try {
            String doc = server.baseUrl() + "/files/guide.pdf";
            // Documents are checked before loading, so the load happens later and the test waits
            // for it. A missing document produces a toast instead of a load.
            assertTrue(client.shouldOverrideUrlLoading(view, doc));
            await(() -> doc.equals(web().getLastLoadedUrl()));
            assertTrue(client.shouldOverrideUrlLoading(view, server.baseUrl() + "/files/missing.doc"));
            await(() -> "下载地址无效或不存在".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadsAreSavedUnderTheirNameOpenedAndACutOneIsFetchedAgain() throws Exception {
        // Downloads are saved to external storage, so the storage must be reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServer server = StandInServer.start();
        // A raw socket with a backlog of one acts as a server that breaks off in the middle of the
        // body.
        final ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            DownloadListener downloads = web().getDownloadListener();
            // The query string is dropped when naming the file, so it is saved as guide.pdf and
            // opened with the given MIME type.
            downloads.onDownloadStart(server.baseUrl() + "/files/guide.pdf?v=2", "", "", "application/pdf", 0);
            await(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals("application/pdf", open.getType());
            File saved = new File(open.getData().getPath());
            assertEquals("guide.pdf", saved.getName());

            // with no app for the type, the tap says so
            shadowOf(app).checkActivities(true);
            // With activity checking on, starting a viewer that nothing resolves fails, and the
            // listener turns that failure into a toast.
            downloads.onDownloadStart(server.baseUrl() + "/files/guide.pdf", "", "", "application/pdf", 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("未找到可打开该文件的应用", ShadowToast.getTextOfLatestToast());

            // a download cut off midway leaves no file behind, so the next tap fetches it again
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    // The chunk header promises 0x400, that is 1024 bytes, but only a few bytes
                    // follow before the socket closes, so the body ends early.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF-1.4".getBytes());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            downloads.onDownloadStart("http://127.0.0.1:" + cut.getLocalPort() + "/files/cut.pdf", "", "", "application/pdf", 0);
            await(() -> "下载出错，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
            // The partial file is removed, so a later tap downloads it again instead of opening a
            // truncated copy.
            assertFalse(new File(saved.getParentFile(), "cut.pdf").exists());
        } finally {
            cut.close();
            server.stop();
        }
    }

    @Test
    public void loadErrorsGoBackOrShowTheirReason() {
        // -8 is WebViewClient's timeout code. It replaces the page with an error page, loaded
        // through loadDataWithBaseURL, that contains the timeout text.
        client.onReceivedError(view, -8, "timeout", "http://127.0.0.1:9/h5/index.html");
        assertTrue(web().getLastLoadDataWithBaseURL().data.contains("网络连接超时!"));
        web().setCanGoBack(true);
        // When the view has history, -2 (host lookup) goes back exactly once.
        client.onReceivedError(view, -2, "proxy", "http://127.0.0.1:9/h5/index.html");
        assertEquals(1, web().getGoBackInvocations());
    }
}
