/*
 * Tests JavaScriptObj's bridge methods on plain activities. Each method decodes its AES-encoded
 * arguments, then finishes the page with RESULT_OK and a "result" extra holding Pojo JSON. That
 * JSON's returnCode is mapped from the decoded code and, for some codes, from the message. Pay and
 * cancel answers arrive about two seconds late. The login check stores a session key, and logout
 * clears the stored member. setUp installs a fixed key and IV, and tearDown restores the earlier
 * ones and clears the session key.
 */
package com.talmelia.hospay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pay pages' answers through the "android" bridge: AES-encoded codes mapped to the app's result. */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptObjTest {

    private static final String KEY = "00112233445566778899aabbccddeeff";
    private static final String IV = "0f0e0d0c0b0a09080706050403020100";

    private final String[] keptKey = {AESUtil.keyStrs, AESUtil.ivStrs};

    @Before
    public void setUp() {
        AESUtil.keyStrs = KEY;
        AESUtil.ivStrs = IV;
    }

    @After
    public void tearDown() {
        // These static fields hold the session key and IV that the login test stores; they are
        // cleared so later tests start without them.
        Sys.GET_KEY = "";
        Sys.GET_IV = "";
        AESUtil.keyStrs = keptKey[0];
        AESUtil.ivStrs = keptKey[1];
    }

    private static String e(String s) {
        return AESUtil.encode(s);
    }

    private static Activity page() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** returnCode|returnMessage|membIdSocial of the finished page's result. */
    private static String result(Activity page) throws Exception {
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Pojo pojo = JsonUtil.fromJson(shadowOf(page).getResultIntent().getStringExtra("result"), Pojo.class);
        return pojo.getReturnCode() + "|" + pojo.getReturnMessage() + "|" + pojo.getMembIdSocial();
    }

    private static String answer(String method, String code, String msg) throws Exception {
        Activity page = page();
        JavaScriptObj bridge = new JavaScriptObj(page);
        if (method.equals("register")) {
            // Only a successful register carries an encoded social ID. The others pass an empty
            // string, and their membIdSocial then reads "null" in result.
            bridge.sippspf_SendRegisterResult(code.equals("0") ? e("320500199001011234") : "", e(code), e(msg));
        } else if (method.equals("resetPwd")) {
            bridge.sippspf_SendResetPwdResult(e(code), e(msg));
        } else if (method.equals("error")) {
            bridge.sippspf_sendErrorMsg(e(code), e(msg));
        } else {
            bridge.sippspf_sendWhiteListCheckResult(e(code), e(msg));
        }
        return result(page);
    }

    @Test
    public void immediateAnswersMapTheDecodedCodes() throws Exception {
        // For code "-1" the message decides the result: "系统异常" gives "-2" and any other shown
        // message gives "2". Code "0" gives "1", and "9" and "5" pass through unchanged.
        assertEquals("1|签约成功|320500199001011234", answer("register", "0", "签约成功"));
        assertEquals("-2|系统异常|null", answer("register", "-1", "系统异常"));
        assertEquals("2|已签约|null", answer("register", "-1", "已签约"));
        assertEquals("9|待审核|null", answer("register", "9", "待审核"));
        assertEquals("1|重置成功|null", answer("resetPwd", "0", "重置成功"));
        assertEquals("-2|系统异常|null", answer("resetPwd", "-1", "系统异常"));
        assertEquals("2|密码错误|null", answer("resetPwd", "-1", "密码错误"));
        assertEquals("1|ok|null", answer("error", "0", "ok"));
        assertEquals("-2|系统异常|null", answer("error", "-1", "系统异常"));
        assertEquals("2|会话超时|null", answer("error", "-1", "会话超时"));
        assertEquals("5|不在白名单|null", answer("whiteList", "5", "不在白名单"));
    }

    @Test
    public void payAndCancelAnswerTwoSecondsLater() throws Exception {
        Activity[] pages = {page(), page(), page(), page()};
        new JavaScriptObj(pages[0]).sippspf_sendPayResult(e("-1"), e("余额不足"));
        new JavaScriptObj(pages[1]).sippspf_sendPayResult(e("-1"), e("系统异常"));
        new JavaScriptObj(pages[2]).sippspf_sendCancelPayResult(e("0"), e("已取消"));
        new JavaScriptObj(pages[3]).sippspf_sendCancelPayResult(e("-1"), e("订单已关闭"));
        // At 1.5 s the first page must not have finished yet, which proves the delay. The loop
        // then polls for up to 2 s more, so an answer later than about 3.5 s fails result's
        // isFinishing assertion.
        Thread.sleep(1500);
        assertFalse(pages[0].isFinishing());
        for (int i = 0; i < 100 && !(pages[0].isFinishing() && pages[1].isFinishing()
                && pages[2].isFinishing() && pages[3].isFinishing()); i++) {
            Thread.sleep(20);
        }
        assertEquals("3|余额不足|null", result(pages[0]));
        assertEquals("-2|系统异常|null", result(pages[1]));
        assertEquals("2|已取消|null", result(pages[2]));
        // For pay "-1", "余额不足" maps to 3; for cancel, "0" maps to 2 and "-1" to -2 whatever its
        // message.
        assertEquals("-2|订单已关闭|null", result(pages[3]));
    }

    @Test
    public void loginCheckTakesTheSessionKeyAndLogoutClearsTheStore() {
        Activity page = page();
        JavaScriptObj bridge = new JavaScriptObj(page);
        String key = "ffeeddccbbaa99887766554433221100", iv = "00000000000000000000000000000001";
        // With the third argument "N" no session key is kept, and Sys.GET_KEY stays "".
        bridge.sippspf_jumpIsLogin(e("Y"), e("H001"), e("N"), e(key), e(iv));
        assertEquals("", Sys.GET_KEY);
        bridge.sippspf_jumpIsLogin(e("Y"), e("H001"), e("Y"), e(key), e(iv));
        assertEquals(key, Sys.GET_KEY);
        assertEquals(iv, Sys.GET_IV);
        // Note that encode takes the IV before the key. The round trip passes only if decode with
        // true uses the session key and IV just stored, not the fixed ones from setUp.
        assertEquals("会话", AESUtil.decode(AESUtil.encode("会话", iv, key), true));

        SharePManager prefs = new SharePManager(page);
        prefs.setParam("membId", "M0001");
        // Logout empties the stored membId to "" and finishes the page.
        bridge.sippspf_loginOut();
        assertEquals("", prefs.getParam("membId", ""));
        assertTrue(page.isFinishing());
    }
}
