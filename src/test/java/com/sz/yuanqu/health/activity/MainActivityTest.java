/*
 * Robolectric tests for MainActivity's startup and for the SysClientJs bridge jobs that start
 * activities or answer the page from stored settings. setUp fixes the page server and main path,
 * so every expected URL is known. Each test arranges preferences or static fields first and then
 * calls start(), because startup reads that state. The helpers next(), js() and loaded() read what
 * the activity started, evaluated or loaded. tearDown clears the static transFlowNo, so one test's
 * value does not reach later tests.
 */
package com.sz.yuanqu.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sz.yuanqu.health.BankApplication;
import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.config.YnetSettings;
import com.sz.yuanqu.health.util.PrefsManager;
import com.sz.yuanqu.health.webview.BankWebViewClient;
import com.sz.yuanqu.health.webview.FileDownloadListener;
import com.sz.yuanqu.health.webview.MsgClientJsImpl;
import com.sz.yuanqu.health.webview.MyWebChromeClient;
import com.sz.yuanqu.health.webview.SysJsImpl;
import com.talmelia.hospay.WebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * MainActivity's start (bridges, main page, gesture lock) and the listener jobs that start
 * activities or answer the page from its own settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private MainActivity main;
    private SysJsImpl sys;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ServiceUrls.pageServer = "http://127.0.0.1:9";
        ServiceUrls.mainPath = "/h5/index.html";
    }

    @After
    public void tearDown() {
        // transFlowNo is static and lives beyond one activity, so it is reset to the empty string
        // after each test.
        FirstActivity.transFlowNo = "";
    }

    /**
     * Kept separate from setUp so each test can change preferences or transFlowNo before onCreate
     * runs.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        sys = (SysJsImpl) web().getJavascriptInterface("SysClientJs");
    }

    private ShadowWebView web() {
        return shadowOf(MainActivity.mainWebView);
    }

    /** What the bridge last handed the page. */
    private String js() {
        shadowOf(Looper.getMainLooper()).idle();
        return web().getLastEvaluatedJavascript();
    }

    private String loaded() {
        // Idles first, because some loads are posted to the main looper instead of run at once.
        shadowOf(Looper.getMainLooper()).idle();
        return web().getLastLoadedUrl();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startJoinsTheBridgesAndLoadsTheMainPageWithTheTransFlowNo() {
        FirstActivity.transFlowNo = "TF 01";
        start();
        // The space in "TF 01" is URL-encoded as %20 in the transFlowNo query parameter.
        assertEquals("http://127.0.0.1:9/h5/index.html?transFlowNo=TF%2001", web().getLastLoadedUrl());
        assertTrue(web().getJavascriptInterface("MsgClientJs") instanceof MsgClientJsImpl);
        assertTrue(web().getWebViewClient() instanceof BankWebViewClient);
        assertTrue(web().getWebChromeClient() instanceof MyWebChromeClient);
        assertTrue(web().getDownloadListener() instanceof FileDownloadListener);
        assertTrue(MainActivity.main == main && MainActivity.isFirstOpen);
        assertNotNull(BankApplication.wxApi);
    }

    @Test
    public void gestureLockIsAskedFirstAndItsResultsLeaveOrLoadTheLoginPage() {
        PrefsManager.getInstance().putString(app, YnetSettings.phoneNumberKey, "13800000000");
        // Stores a phone number and a true flag under that number as the key. With both set,
        // startup first asks for the gesture check.
        PrefsManager.getInstance().putBoolean(app, "13800000000", true);
        start();
        IntentForResult verify = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GestureVerifyActivity.class.getName(), verify.intent.getComponent().getClassName());
        // Loads a blank page first, so the main-page URL seen next can only come from handling the
        // result.
        MainActivity.mainWebView.loadUrl("about:blank");
        shadowOf(main).receiveResult(verify.intent, Activity.RESULT_OK, new Intent().putExtra("gesture", "2"));
        assertEquals("http://127.0.0.1:9/h5/index.html", loaded());
        assertFalse(main.isFinishing());
        // The same request delivered with gesture "1" finishes MainActivity instead of loading a
        // page.
        shadowOf(main).receiveResult(verify.intent, Activity.RESULT_OK, new Intent().putExtra("gesture", "1"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void hospitalPayPagesGetTheirInterfaceType() throws Exception {
        start();
        String json = "{\"hospId\":\"H001\",\"callback\":\"back\"}";
        // The four pay entry points get interface types 001 to 004, in this order, from the same
        // input.
        sys.onShowPayInfo(json);
        assertPay("001");
        sys.onShowCenter(json);
        assertPay("002");
        sys.onShowSignInfo(json);
        assertPay("003");
        sys.onShowPwd(json);
        assertPay("004");
    }

    private void assertPay(String type) throws Exception {
        IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_PAY, pay.requestCode);
        // The content extra is the page's JSON with interfaceType added and the callback key
        // removed. hospId passes through unchanged.
        JSONObject content = new JSONObject(pay.intent.getStringExtra("content"));
        assertEquals(type, content.getString("interfaceType"));
        assertEquals("H001", content.getString("hospId"));
        assertFalse(content.has("callback"));
    }

    @Test
    public void playVideoOpensTheVideoPageWithItsExtras() {
        start();
        sys.playVideoURL("{\"pageTitle\":\"课程\",\"playUrl\":\"http://v/1.mp4\",\"cancelUrl\":\"c\","
                + "\"videoImgUrl\":\"http://v/1.png\",\"sureUrl\":\"http://v/login\",\"playTime\":30}");
        Intent video = next();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("课程", video.getStringExtra("pageTitle"));
        assertEquals("http://v/1.mp4", video.getStringExtra("playUrl"));
        assertEquals("c", video.getStringExtra("cancelUrl"));
        assertEquals("http://v/1.png", video.getStringExtra("videoImgUrl"));
        assertEquals("http://v/login", video.getStringExtra("sureUrl"));
        assertEquals(30, video.getIntExtra("playTime", 0));
    }

    @Test
    public void shareDownloadHandsTheShareBoardTheDownloadLink() throws Exception {
        start();
        ServiceUrls.downloadUrl = "http://127.0.0.1:9/files";
        sys.shareDownload("{\"title\":\"健康园区\"}");
        Intent share = next();
        assertEquals(CustomShareBoardActivity.class.getName(), share.getComponent().getClassName());
        JSONObject json = new JSONObject(share.getStringExtra("json"));
        // The shared URL is downloadUrl, a slash and ServiceUrls.shareLink. The page's title is
        // kept.
        assertEquals("http://127.0.0.1:9/files/" + ServiceUrls.shareLink, json.getString("url"));
        assertEquals("健康园区", json.getString("title"));
    }

    @Test
    public void toLoginLoadsTheNamedPageElseTheMainPage() {
        start();
        sys.toLogin("{\"url\":\"http://127.0.0.1:9/login.html\"}");
        assertEquals("http://127.0.0.1:9/login.html", loaded());
        // With no url key, toLogin falls back to the configured main page.
        sys.toLogin("{}");
        assertEquals("http://127.0.0.1:9/h5/index.html", loaded());
    }

    @Test
    public void sessionAndUserInfoAreStoredAndAnswered() {
        start();
        sys.setSession("{\"token\":\"t1\"}");
        sys.getSession("onSession");
        assertEquals("javascript:onSession({\"token\":\"t1\"})", js());
        sys.setCustId("{\"custId\":\"13900000000\",\"nameCN\":\"王五\"}");
        sys.getUserInfo("{\"callback\":\"onUser\"}");
        assertEquals("javascript:onUser({\"custId\":\"13900000000\",\"nameCN\":\"王五\"})", js());
        // setCustId also keeps nameCN in preferences, beyond the answer given to the page.
        assertEquals("王五", PrefsManager.getInstance().getString(app, YnetSettings.nameCNKey, ""));
    }

    @Test
    public void titleBarShowsThePagesTextAndButtons() {
        start();
        View bar = main.findViewById(R.id.main_title_bar);
        sys.showNavigationBar("{\"show\":true}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        sys.updataTitle("{\"title\":\"挂号\",\"leftText\":\"返回\",\"leftFunc\":\"curView.back()\"}");
        assertEquals("挂号", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
        // The update gives no right-side text, and the right button stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_title_right).getVisibility());
        main.findViewById(R.id.main_title_left).performClick();
        assertEquals("javascript:curView.back()", js());
        sys.showNavigationBar("{\"show\":false}");
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void loadCompleteAndPermissionStatusAnswerThePage() {
        start();
        sys.isLoadComplete("done");
        // Before onPageFinished the page is not yet complete, so false comes back. Calling the
        // client's onPageFinished by hand turns it to true.
        assertEquals("javascript:done(false)", js());
        web().getWebViewClient().onPageFinished(MainActivity.mainWebView, "http://127.0.0.1:9/h5/index.html");
        sys.isLoadComplete("done");
        assertEquals("javascript:done(true)", js());
        sys.getLocationPermissionStatus("loc");
        // Without the permissions granted the answer is 0, and after granting it is 1. The phone
        // status uses READ_PHONE_STATE, granted here together with fine location.
        assertEquals("javascript:loc(0)", js());
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE);
        sys.getLocationPermissionStatus("loc");
        assertEquals("javascript:loc(1)", js());
        sys.getPhonePermissionStatus("phone");
        assertEquals("javascript:phone(1)", js());
    }

    @Test
    public void weChatLoginAndPaySayWeChatIsMissing() {
        start();
        sys.wxLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the second check can only see the toast from wxPay.
        ShadowToast.reset();
        sys.wxPay("{\"prepayid\":\"p1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picturesComeBackAsBase64FromThePhotoAndCameraIntents() throws Exception {
        start();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        sys.takingPictures("{\"callback\":\"onPicture\"}");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_photo).performClick();
        IntentForResult photo = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, photo.intent.getAction());
        // Writes the bytes decoded from the Base64 literal into a cache file, and that file's URI
        // is returned as the picked photo.
        File png = new File(app.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(android.util.Base64.decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0));
        }
        shadowOf(main).receiveResult(photo.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        // The callback gets the image as one single-quoted Base64 argument. Spaces are allowed
        // inside it.
        assertTrue(js().matches("javascript:onPicture\\('[A-Za-z0-9+/= ]+'\\)"));

        sys.takingPictures("{\"callback\":\"onCamera\"}");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("content", ((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The camera result carries no data, so the file is moved to picture.jpg in the cache
        // directory, where the capture is then read from.
        new File(app.getCacheDir(), "pick.png").renameTo(new File(app.getCacheDir(), "picture.jpg"));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(js().startsWith("javascript:onCamera('"));
    }
}
