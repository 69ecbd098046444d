/*
 * Drives the hospital pay flow under Robolectric. The SysClientJs bridge's onShowPayInfo must
 * start WebActivity for a result, and the test builds that activity from the captured intent. It
 * then waits with await for the activity's server checks and reads its postData and url fields by
 * reflection, or reads the result it finished with. A local StandInServer, started and pointed at
 * in setUp and stopped in tearDown, answers the service calls. Hospital "H001" is accepted and
 * "H404" is refused.
 */
package com.talmelia.hospay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sz.yuanqu.health.activity.MainActivity;
import com.sz.yuanqu.health.webview.SysJsImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HospitalPayFlowTest {

    private StandInServer server;
    private MainActivity main;

    /** Idles the main looper until cond holds (at most 5 s of real time). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // At most 250 rounds of 20 ms sleep, about 5 s. Each round idles the main looper so that
        // callbacks posted from background work run. If cond is still false afterwards, the
        // assertion fails with "timed out".
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointAppHere();
        // Granted before MainActivity is built, so any check of this permission made while the
        // activity starts sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page asks to pay; answers the started WebActivity and its intent. */
    private Object[] pay(String hospId) {
        // Calling onShowPayInfo directly takes the place of the page's own JavaScript call on the
        // interface registered as "SysClientJs".
        SysJsImpl js = (SysJsImpl) shadowOf(MainActivity.mainWebView).getJavascriptInterface("SysClientJs");
        js.onShowPayInfo("{\"channelNO\":\"C001\",\"trustCode\":\"TRUST-C001\",\"hospId\":\"" + hospId
                + "\",\"membIdSocial\":\"320500199001011234\",\"hic_sn\":\"SN9\",\"callback\":\"payBack\"}");
        // Robolectric records the activity started for a result but does not launch it, so the
        // next lines build WebActivity from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebActivity.class, started.intent).setup().get();
        // Index 0 is the built activity and index 1 is the request intent, which receiveResult
        // needs later to route the answer back to MainActivity.
        return new Object[]{web, started.intent};
    }

    @Test
    public void payPassesTheServerChecksPostsThePayPageAndHandsTheResultBack() throws Exception {
        Object[] started = pay("H001");
        final Activity web = (Activity) started[0];
        // postData is filled only after the server checks finish, so the test waits until it is
        // non-null before reading it.
        await(() -> ReflectionHelpers.getField(web, "postData") != null);
        String data = ReflectionHelpers.getField(web, "postData");
        assertEquals(server.baseUrl() + "/MedicalAppMerger_002_002/pages/Login.jsp?", ReflectionHelpers.getField(web, "url"));
        // Fields are compared in their AESUtil.encode form, so these checks rely on encode giving
        // the same text for the same input, key and IV.
        assertTrue(data, data.contains("&OpenCenter=N&medAllMoney=" + AESUtil.encode("128.50")));
        // the host's default network is connected mobile data without a type name
        assertTrue(data, data.contains("&termNetwork=" + AESUtil.encode("MOBILE") + "&"));
        assertTrue(data.startsWith("membId=" + AESUtil.encode("M0001") + "&"));
        assertTrue(data.contains("&hic_sn=" + AESUtil.encode("SN9") + "&channelNO=" + AESUtil.encode("C001")));

        // the pay page answers through the "android" bridge
        WebView view = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The pay page's web view is the first child of the first child of the content view, and
        // its "android" interface is the JavaScriptObj under test.
        JavaScriptObj bridge = (JavaScriptObj) shadowOf(view).getJavascriptInterface("android");
        bridge.sippspf_sendPayResult(AESUtil.encode("0"), AESUtil.encode("支付成功"));
        await(web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // Hands WebActivity's result intent to MainActivity as if the started activity had
        // returned. The looper idle that follows lets the JavaScript callback run.
        shadowOf(main).receiveResult((Intent) started[1], Activity.RESULT_OK, shadowOf(web).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(MainActivity.mainWebView).getLastEvaluatedJavascript();
        // The escaped quotes show the result JSON embedded as a string argument of payBack. Pay
        // code "0" has become returnCode "1".
        assertTrue(js, js.contains("payBack(") && js.contains("returnCode\\\":\\\"1\\\"") && js.contains("支付成功"));
    }

    @Test
    public void unknownHospitalIsRefusedByTheServerAndNothingIsPosted() throws Exception {
        final Activity web = (Activity) pay("H404")[0];
        await(web::isFinishing);
        String result = shadowOf(web).getResultIntent().getStringExtra("result");
        Pojo pojo = JsonUtil.fromJson(result, Pojo.class);
        assertEquals("-1", pojo.getReturnCode());
        assertEquals("医院不存在或未开通", pojo.getReturnMessage());
        // The refusal ends the page before any pay page URL is set, so url stays null.
        assertNull(ReflectionHelpers.getField(web, "url"));
    }

    @Test
    public void aServiceThatDoesNotAnswerEndsThePageWithANotice() throws Exception {
        // A path with no service makes the checks fail, and the page finishes after showing the
        // toast "服务异常...".
        Sys.ENDPOINT = server.baseUrl() + "/MedicalApp_002/services/none";
        final Activity web = (Activity) pay("H001")[0];
        await(web::isFinishing);
        assertEquals("服务异常...", ShadowToast.getTextOfLatestToast());
    }
}
