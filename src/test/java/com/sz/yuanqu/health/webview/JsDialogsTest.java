/*
 * Tests the dialogs the page can open through MainActivity's WebView: MsgClientJs's alerts and
 * loading panel, and the WebChromeClient's answers to JavaScript alert, confirm and prompt. Each
 * test builds MainActivity, whose setup registers the interfaces and clients on the static
 * mainWebView, then reads them back from its shadow. Button clicks and panel changes post work to
 * the main looper, so every step that checks a result idles it first.
 */
package com.sz.yuanqu.health.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sz.yuanqu.health.activity.MainActivity;
import com.sz.yuanqu.health.view.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The page's dialogs: MsgClientJsImpl's alert and wait panel, MyWebChromeClient's alert/confirm/prompt. */
@RunWith(RobolectricTestRunner.class)
public class JsDialogsTest {

    private WebView web;
    private MsgClientJsImpl msg;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        web = MainActivity.mainWebView;
        msg = (MsgClientJsImpl) shadowOf(web).getJavascriptInterface("MsgClientJs");
    }

    /**
     * Takes the most recent AlertDialog, presses the given button and runs the posted work. It
     * returns the dialog for further checks.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void systemAlertRunsTheChosenButtonsFunction() {
        // ok_func and cancel_func name the JavaScript each button runs, and the message shown
        // comes from msg.
        String json = "{\"title\":\"提示\",\"msg\":\"登录已过期\",\"ok_btn\":true,\"ok_text\":\"重新登录\","
                + "\"ok_func\":\"curView.login()\",\"cancel_text\":\"取消\",\"cancel_func\":\"curView.stay()\"}";
        msg.addSystemAlert(json);
        assertEquals("登录已过期", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // The chosen function reaches the page through loadUrl with a javascript: prefix, not
        // through evaluateJavascript.
        assertEquals("javascript:curView.login()", shadowOf(web).getLastLoadedUrl());
        // The alert is opened again because the earlier click closed it.
        msg.addSystemAlert(json);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("javascript:curView.stay()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void waitPanelShowsAndHides() {
        // showWaitPanel posts its work, so the dialog exists only after idling.
        msg.showWaitPanel("加载中");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof LoadingDialog && wait.isShowing());
        // An empty delay hides the panel at once and also clears MainActivity.isFirstOpen.
        msg.hideWaitPanel("");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
        assertFalse(MainActivity.isFirstOpen);

        // with a delay the panel stays up for that time, without holding up the UI thread
        msg.showWaitPanel("加载中");
        shadowOf(Looper.getMainLooper()).idle();
        // A delay in milliseconds keeps the panel up. After the immediate idle it still shows, and
        // it closes only after 3 s of looper time.
        msg.hideWaitPanel("3000");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wait.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(wait.isShowing());
    }

    @Test
    public void chromeClientAnswersAlertConfirmAndPromptThroughDialogs() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The receiver does nothing; each result's shadow records whether it was confirmed or
        // cancelled.
        JsResult.ResultReceiver done = result -> { };
        JsResult alert = new JsResult(done);
        // The alert is answered as soon as it is shown, before any button is pressed.
        assertTrue(chrome.onJsAlert(web, "http://127.0.0.1:9/", "保存成功", alert));
        assertEquals("保存成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(alert.getResult());

        JsResult ignored = new JsResult(done);
        // This particular server-error message from that page is cancelled instead of being
        // confirmed.
        chrome.onJsAlert(web, "http://hydj.sipac.gov.cn/Page/BookStepThree.aspx?type=0", "Sys.WebForms.PageRequestManagerServerErrorException: "
                + "An unknown error occurred while processing the request on the server. The status code returned from the server was: 0", ignored);
        assertTrue(shadowOf(ignored).wasCancelled());

        JsResult confirm = new JsResult(done);
        chrome.onJsConfirm(web, "http://127.0.0.1:9/", "确定删除？", confirm);
        // The positive button confirms, while the neutral button, used here as cancel, cancels.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirm.getResult());
        JsResult cancel = new JsResult(done);
        chrome.onJsConfirm(web, "http://127.0.0.1:9/", "确定删除？", cancel);
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shadowOf(cancel).wasCancelled());

        JsPromptResult prompt = new JsPromptResult(done);
        chrome.onJsPrompt(web, "http://127.0.0.1:9/", "姓名", "张三", prompt);
        // The positive button returns the default text that was put in the prompt.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("张三", prompt.getStringResult());
        JsPromptResult dropped = new JsPromptResult(done);
        chrome.onJsPrompt(web, "http://127.0.0.1:9/", "姓名", "", dropped);
        // Dismissing the dialog without pressing a button cancels the prompt.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dropped).wasCancelled());
    }
}
