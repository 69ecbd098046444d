/*
 * Replaces the WebView's script dialogs with native alert, confirm and prompt dialogs. The
 * remaining browser-chrome callbacks are logged and passed to the default handling. Confirm and
 * prompt hold the page's script until the user picks a button, resolving the JsResult once. Alerts
 * are confirmed right after showing, so the script does not wait for the tap. One known
 * server-error alert from a fixed page URL is dropped without a dialog.
 */
package com.sz.yuanqu.health.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.sz.yuanqu.health.util.LogUtil;

/**
 * 功能：用于处理标题，网站的图标，对js进行响应等
 */
public class MyWebChromeClient extends WebChromeClient {

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        LogUtil.log("onCloseWindow", "onCloseWindow");
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        LogUtil.log("onCreateWindow", "onCreateWindow");
        // The default returns false, so no new window is created for window.open requests.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        LogUtil.log("onJsAlert", "onJsAlert");
        /**
         * 将浏览器的对话框替换成自定义对话框
         */
        if ("http://hydj.sipac.gov.cn/Page/BookStepThree.aspx?type=0".equals(url)
                && message.equalsIgnoreCase("Sys.WebForms.PageRequestManagerServerErrorException: An unknown error occurred while processing the request on the server. The status code returned from the server was: 0")) {
            // Only this exact URL and message pair is dropped: cancelling the result and returning
            // true ends the alert with no dialog, while any other URL or text shows the dialog
            // below.
            LogUtil.log("message", message);
            result.cancel();
            return true;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
        b.setTitle("对话框");
        b.setMessage(message);
        b.setPositiveButton("确定", null);
        // Returning true consumes every key, so back and all other keys are swallowed while the
        // dialog is open and only the OK button closes it.
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                return true;
            }
        });

        // 禁止响应按back键的事件
        b.setCancelable(false);
        AlertDialog dialog = b.create();
        dialog.show();

        // The result is confirmed right after show, so the page's alert() returns before the user
        // taps OK.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message,
                                    JsResult result) {
        LogUtil.log("onJsBeforeUnload", "onJsBeforeUnload");
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        LogUtil.log("onJsConfirm", "onJsConfirm");
        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
        b.setTitle("对话框");
        b.setMessage(message);
        // OK confirms, and Cancel (a neutral button) cancels. The cancel listener also cancels, so
        // the page's confirm() returns false on any dismissal other than OK.
        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });

        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });

        // As in onJsAlert, all keys are consumed, so the back key cannot cancel this dialog.
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                return true;
            }
        });
        b.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {
        LogUtil.log("onJsPrompt", "onJsPrompt");
        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
        b.setTitle("对话框");
        b.setMessage(message);

        // 加入输入框
        final EditText input = new EditText(view.getContext());
        input.setSingleLine();
        input.setText(defaultValue);
        b.setView(input);

        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm(input.getText().toString());
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });

        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });

        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                return true;
            }
        });
        // Returning true tells the WebView this dialog handles the prompt, so the built-in one is
        // not shown.
        b.create().show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        LogUtil.log("onProgressChanged", "onProgressChanged");
        super.onProgressChanged(view, newProgress);

    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        LogUtil.log("onReceivedIcon", "onReceivedIcon");
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        LogUtil.log("onReceivedTitle", "onReceivedTitle" + title);
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onRequestFocus(WebView view) {
        LogUtil.log("onRequestFocus", "onRequestFocus");
        super.onRequestFocus(view);
    }

}
